/*
 * Launch screen that, when Wi‑Fi or mobile data is connected, loads an app-start interstitial ad
 * and opens MainActivity once the ad is dismissed or fails. Without a connection, it opens
 * MainActivity right away. appInBackground is set in onPause and checked both when the ad finishes
 * loading and on resume. That means an ad that loads while the screen is hidden is kept and shown
 * 1.5 seconds after the user returns. startMainActivity also finishes this activity, so Back does
 * not lead back to the splash.
 */
package com.telmetia.translator.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.telmetia.translator.R

class SplashActivity : AppCompatActivity() {

    /**
     * Stays null until an ad loads, and is set back to null after the ad is dismissed or fails to
     * load; showInterstitial does nothing while it is null.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var appInBackground = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_splash)

        if (hasNetworkConnection()) {
            loadInterstitialAd()
        } else {
            startMainActivity()
        }
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this, resources.getString(R.string.ad_unit_interstitial_app_start), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd

                    mInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // If the ad cannot be shown, the app still moves on to the main
                            // screen.
                            startMainActivity()
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(TAG, "onAdShowedFullScreenContent")
                        }

                        override fun onAdDismissedFullScreenContent() {
                            // An interstitial shows once; a later resume finds none to show.
                            mInterstitialAd = null
                            startMainActivity()
                        }
                    })

                    Log.d(TAG, "onAdLoaded")
                    // The ad is shown only in the foreground; otherwise onResume shows it later.
                    if (!appInBackground) showInterstitial()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load moves straight on, so the user is not left on the splash
                    // screen.
                    Log.e(TAG, loadAdError.message)
                    mInterstitialAd = null
                    startMainActivity()
                }
            })
    }

    private fun startActivityMainDelay() {
        val handler = Handler()
        handler.postDelayed({ showInterstitial() }, 5000)
    }

    private fun showInterstitial() {
        mInterstitialAd?.show(this)
    }

    internal fun startMainActivity() {
        val intent = Intent(this@SplashActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Scans every network entry and returns true if any connected entry has the type name WIFI or
     * MOBILE, compared case-insensitively. Connections of any other type count as no network.
     */
    private fun hasNetworkConnection(): Boolean {
        var haveConnectedWifi = false
        var haveConnectedMobile = false

        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.allNetworkInfo
        for (ni in netInfo) {
            if (ni.typeName.equals("WIFI", ignoreCase = true))
                if (ni.isConnected)
                    haveConnectedWifi = true
            if (ni.typeName.equals("MOBILE", ignoreCase = true))
                if (ni.isConnected)
                    haveConnectedMobile = true
        }
        return haveConnectedWifi || haveConnectedMobile
    }

    override fun onPause() {
        super.onPause()
        appInBackground = true
    }

    override fun onResume() {
        super.onResume()
        // On the first resume after onCreate, the flag is still false, so nothing is scheduled.
        if (appInBackground) {
            appInBackground = false
            // Activity returned from background, wait 1.5 seconds
            // and then show the interstitial ad.
            Handler(Looper.getMainLooper()).postDelayed({ showInterstitial() },1500)
        }
    }


    companion object {
        private val TAG = "SplashActivity"
    }
}
