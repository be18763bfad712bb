/*
 * Lets the user pick a source or target language from a list and stores the choice in the default
 * shared preferences. The intent's translate_type extra selects the title and the preference key
 * that is written. A list click only records the position, and the OK button commits it. Pressing
 * OK first shows this screen's own interstitial if one has loaded. After that ad closes or fails
 * to show, OK runs updateLanguageStates, which uses a shared counter to decide between calling the
 * app-wide interstitial manager and finishing.
 */
package com.telmetia.translator.ui

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.telmetia.translator.R
import com.telmetia.translator.adapter.LanguagesAdapter
import com.telmetia.translator.ads.InterstitialAdManger
import com.telmetia.translator.callback.ItemClickListener
import com.telmetia.translator.utils.Constant

class LanguagesActivity : AppCompatActivity(), ItemClickListener {
    private var mType: String? = null
    var mInterstitialAd: InterstitialAd? = null
    /**
     * -1 means no language has been clicked yet, and in that case OK saves nothing.
     */
    private var mPosition = -1
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_languages)
        mType = intent.getStringExtra("translate_type")
        val title: TextView = findViewById(R.id.title)
        val recyclerView: RecyclerView = findViewById(R.id.rv_languages)
        val ok: TextView = findViewById(R.id.ok)
        // Any value other than "from", including a missing extra, is treated as the target
        // language.
        if (mType == "from") {
            title.setText(R.string.translate_from)
        } else {
            title.setText(R.string.translate_to)
        }
        val mLanguagesAdapter = LanguagesAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = mLanguagesAdapter
        loadInterstitial()
        ok.setOnClickListener {
            // The ad is loaded once in onCreate and cleared after use, so a later OK tap goes
            // straight to updateLanguageStates.
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(this)
                // Both the dismiss path and the failure path clear the ad and run the same update,
                // so the choice is saved either way.
                mInterstitialAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        mInterstitialAd = null
                        updateLanguageStates()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        mInterstitialAd = null
                        updateLanguageStates()
                    }

                    override fun onAdShowedFullScreenContent() {}
                }
            } else {
                updateLanguageStates()
            }
        }
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
    }

    fun updateLanguageStates() {
        // Toggles the counter between 0 and 1 so the shared interstitial shows on every other selection
        Constant.LANGUAGE_SELECT_COUNTER = if (Constant.LANGUAGE_SELECT_COUNTER % 2 == 1) {
            0
        } else {
            // From 0 this gives 1. An even value above 0, such as 2, gives 5, which the next call
            // resets to 0.
            Constant.LANGUAGE_SELECT_COUNTER + (Constant.LANGUAGE_SELECT_COUNTER + 1)
        }
        if (mPosition != -1) {
            val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            // A null mType also fails this check and writes lang_to_pos.
            if (mType.equals("from")) editor.putInt("lang_from_pos", mPosition) else editor.putInt("lang_to_pos", mPosition)
            editor.apply()
        }
        // When the counter lands on 0, this method does not call finish. Only the value 1 finishes
        // the screen directly.
        if (Constant.LANGUAGE_SELECT_COUNTER == 0) {
            InterstitialAdManger.getInstance().showInterstitial(this)
        } else {
            finish()
        }
    }

    override fun onItemClicked(position: Int) {
        // Only records the position. Nothing is saved until OK is pressed.
        mPosition = position
    }

    private fun loadInterstitial() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            resources.getString(R.string.ad_unit_interstitial_id), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load leaves no ad, so OK goes ahead without showing one.
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            },
        )
    }
}
