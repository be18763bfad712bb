package com.telmetia.translator

import android.app.Application
import com.telmetia.translator.ads.InterstitialAdManger

/**
 * Hands the application context to the shared interstitial manager, whose loadInterstitial takes
 * none.
 */
class TranslatorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        InterstitialAdManger.getInstance().context = this
    }
}
