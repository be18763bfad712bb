/*
 * Shows the stored favorite translations in a list and, when there is at least one, an adaptive
 * banner ad. onCreate builds the database helper, and loadFavorites hands it to the list adapter.
 * It then picks between the list and an instruction panel by the number of favorites. The banner
 * is built only after the container has been laid out, because its width comes from that
 * container.
 */
package com.telmetia.translator.ui

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.telmetia.translator.R
import com.telmetia.translator.adapter.FavoritesAdapter
import com.telmetia.translator.db.DatabaseHelper

class FavoritesActivity : AppCompatActivity() {
    private var dbHelper: DatabaseHelper? = null
    private var mRecyclerView: RecyclerView? = null
    private var txtInstruction: LinearLayout? = null
    private var adContainerView: FrameLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
        dbHelper = DatabaseHelper(this)
        mRecyclerView = findViewById(R.id.recycler_view)
        txtInstruction = findViewById(R.id.ll_instruction)
        adContainerView = findViewById(R.id.ad_view_container)
        loadFavorites()
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
    }

    private fun loadFavorites() {
        val mAdapter = FavoritesAdapter(this, dbHelper!!)
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(this)
        mRecyclerView!!.adapter = mAdapter
        // With no favorites the instruction panel is shown and no ad is requested.
        if (dbHelper!!.favTranslations.size > 0) {
            txtInstruction!!.visibility = View.GONE
            // Posting defers loading until after layout, so the container width that adSize reads
            // is normally already measured.
            adContainerView!!.post { loadBanner() }
        } else {
            txtInstruction!!.visibility = View.VISIBLE
        }
    }

    private fun loadBanner() {
        val adView = AdView(this)
        adView.setAdUnitId(getString(R.string.ad_unit_banner_id))
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // The view joins the layout only once an ad has loaded. A failure is only logged,
                // and the container stays empty.
                adContainerView!!.addView(adView)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.e("TAG", "FailedToLoad: " + loadAdError.message)
            }
        })
        adView.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Converts the container width from pixels to density-independent units, which is what the
     * adaptive size call takes. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = adContainerView!!.width.toFloat()
            // A width of 0 means the container has not been measured yet, so the full screen width
            // is used instead.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}
