/*
 * Holds at most one loaded interstitial and one listener, both shared through the single instance
 * from getInstance. context is lateinit, so it must be set before loadInterstitial runs, as the
 * Application does. A shown ad is dropped when it closes, the listener is told, and a new load
 * starts, so the cycle runs load, show, close, reload.
 */
package com.telmetia.translator.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.telmetia.translator.R

/**
 * One interstitial shared by the screens. The listener hears onAdClosed once the ad is dismissed
 * or fails to show, or at once when no ad is loaded, so the chosen screen always opens.
 */
class InterstitialAdManger private constructor() {
    interface OnAdListener {
        fun onAdClosed()
    }

    lateinit var context: Context
    /**
     * Only one listener is kept; each setOnAdListener call replaces the previous one.
     */
    private var listener: OnAdListener? = null
    private var interstitialAd: InterstitialAd? = null

    fun setOnAdListener(listener: OnAdListener) {
        this.listener = listener
    }

    fun loadInterstitial() {
        // A held ad is kept. A failed load leaves this null, so the next show closes at once.
        if (interstitialAd != null) return
        InterstitialAd.load(context, context.getString(R.string.ad_unit_interstitial_id), AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@InterstitialAdManger.interstitialAd = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
            })
    }

    fun showInterstitial(activity: Activity) {
        val ad = interstitialAd ?: return onAdClosed()
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = onAdClosed()

            override fun onAdFailedToShowFullScreenContent(adError: AdError) = onAdClosed()
        }
        ad.show(activity)
    }

    private fun onAdClosed() {
        // Cleared before the listener runs, so the reload below is not stopped by the null check
        // in loadInterstitial.
        interstitialAd = null
        listener?.onAdClosed()
        loadInterstitial()
    }

    companion object {
        private val instance = InterstitialAdManger()

        fun getInstance() = instance
    }
}
