/*
 * Serves as the app's main menu: five buttons and a side drawer open the feature screens, and a
 * banner ad sits at the bottom. A button or the Favorites row stores a screen code in mAction and
 * asks the shared InterstitialAdManger instance to show an ad. That manager calls back onAdClosed,
 * which passes the stored code to startNextActivity. onResume registers this activity as the ad
 * listener and preloads an ad, so the callback reaches whichever instance is in front. The banner
 * loads only after the container has been laid out, because its size comes from the container's
 * width.
 */
package com.telmetia.translator.ui

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.navigation.NavigationView
import com.telmetia.translator.R
import com.telmetia.translator.ads.InterstitialAdManger
import com.telmetia.translator.db.DatabaseHelper

/**
 * Handles both the menu button clicks and the ad-closed callback. mAction codes: 1 voice
 * translator, 2 camera translation, 3 conversation, 4 notepad, 5 saved conversations, 6 favorites.
 * A value of 0 (the initial value) matches no branch in startNextActivity, so nothing opens.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, InterstitialAdManger.OnAdListener {
    // Screen to open once the interstitial ad is closed
    private var mAction = 0
    private var drawerLayout: DrawerLayout? = null
    private var optionsLV: ListView? = null
    /**
     * Parallel to drawerMenuText: the adapter reads both arrays at the same position, so they must
     * keep the same length and order. The row positions in setupDrawerOption also rely on this
     * order, from 0 Favorites to 4 Share.
     */
    private val drawerIcons = arrayOf(R.drawable.ic_favorite, R.drawable.ic_lock, R.drawable.star_filled, R.drawable.app_filled, R.drawable.share_filled)
    private val drawerMenuText = arrayOf("Favorites", "Privacy Policy", "Rate Us", "More Apps", "Share")
    private var optionsAdapter: OptionsAdapter? = null
    private var adContainerView: FrameLayout? = null

    private var btnVoiceTranslator: LinearLayout? = null
    private var btnCameraTranslation: LinearLayout? = null
    private var btnConversation: LinearLayout? = null
    private var btnNotepad: LinearLayout? = null
    private var btnSavedConversation: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setupLayout()
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

        // bindViews must run before addListener, which dereferences the button fields with !! and
        // would throw on a null field.
        bindViews()
        addListener()
        adContainerView = findViewById(R.id.ad_view_container)

        // post defers loadBanner until after the layout pass, so adSize can read a real container
        // width instead of 0.
        adContainerView?.let {
            it.post { loadBanner() }
        }

        // Must be assigned before setupDrawerOption, which dereferences optionsLV with !!.
        optionsLV = findViewById(R.id.optionsLV)

        setupDrawerOption()

    }

    private fun addListener() {
        btnVoiceTranslator!!.setOnClickListener(this)
        btnCameraTranslation!!.setOnClickListener(this)
        btnConversation!!.setOnClickListener(this)
        btnNotepad!!.setOnClickListener(this)
        btnSavedConversation!!.setOnClickListener(this)
    }

    private fun bindViews() {
        btnVoiceTranslator = findViewById(R.id.btn_voice_translator)
        btnCameraTranslation = findViewById(R.id.btn_camera_translation)
        btnConversation = findViewById(R.id.btn_conversation)
        btnNotepad = findViewById(R.id.btn_notpad)
        btnSavedConversation = findViewById(R.id.btn_saved_conversation)
    }

    private fun setupDrawerOption() {
        optionsAdapter = OptionsAdapter()

        optionsLV!!.adapter = optionsAdapter
        // Positions follow drawerMenuText. After any row is handled, the list is refreshed and the
        // drawer closes.
        optionsLV!!.setOnItemClickListener { parent, view, position, id ->
            if (position == 0) {
                mAction = 6
                // Favorites goes through the ad only when at least one favorite is stored. An
                // empty list opens the screen directly, with no ad. A new DatabaseHelper is
                // created on each tap.
                if (DatabaseHelper(this).favTranslations.size > 0) {
                    showInterstitial()
                } else {
                    startNextActivity()
                }
            } else if (position == 1) {
                visitPrivacyPolicy()
            } else if (position == 2) {
                rateApp()
            } else if (position == 3) {
                moreApps()
            } else if (position == 4) {
                shareApp()
            }
            optionsAdapter!!.notifyDataSetChanged()
            drawerLayout!!.closeDrawer(GravityCompat.START)
        }

    }

    private fun setupLayout() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        val navigation = findViewById<NavigationView>(R.id.navigation)
        // Selecting a navigation item only closes the drawers, and returning true marks the
        // selection as handled.
        navigation.setNavigationItemSelectedListener { menuItem: MenuItem ->
            drawerLayout?.closeDrawers()
            true
        }
        val toggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(this@MainActivity, drawerLayout, toolbar, R.string.content_description_open_drawer, R.string.content_description_close_drawer) {
            override fun onDrawerOpened(drawerView: View) {
                // Resetting the title to blank on open and on close keeps the toolbar text empty
                // in both drawer states.
                supportActionBar!!.title = ""
                super.onDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                supportActionBar!!.title = ""
                super.onDrawerClosed(drawerView)
            }
        }
        drawerLayout?.addDrawerListener(toggle)
        // syncState runs first, then the default indicator is turned off in favour of the custom
        // menu icon. With the indicator off, toggle clicks go to the toolbar navigation listener,
        // which opens the drawer itself.
        toggle.syncState()
        toggle.isDrawerIndicatorEnabled = false
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu)
        toggle.setToolbarNavigationClickListener { view -> drawerLayout?.openDrawer(GravityCompat.START) }
    }


    override fun onResume() {
        super.onResume()
        // Re-registering on every resume makes this activity the target of the ad-closed callback
        // again after returning from another screen. It also preloads the next interstitial.
        InterstitialAdManger.getInstance().setOnAdListener(this)
        InterstitialAdManger.getInstance().loadInterstitial()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is closed does it ask about
        // leaving the app.
        if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
            drawerLayout!!.closeDrawer(GravityCompat.START)
        } else {
            showExitDialog()
        }
    }

    private fun visitPrivacyPolicy() {
        // If no app can handle the link, the exception is only printed, and the user sees nothing.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://privacy.example/policy")
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showInterstitial() {
        InterstitialAdManger.getInstance().showInterstitial(this)
    }

    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With cancelling disabled, back presses and outside touches leave the dialog open, so
        // only the two buttons close it. Yes dismisses the dialog before finishing, so the window
        // is closed first.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.exit_dialog)
        dialog.findViewById<View>(R.id.no).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.yes).setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    companion object {
        private const val CAMERA_PERMISSION_CODE = 1
    }

    /**
     * Each button stores its screen code and then asks for the ad. Saved conversations skip the ad
     * and open directly when no conversation is stored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_camera_translation -> {
                mAction = 2
                showInterstitial()
            }
            R.id.btn_conversation -> {
                mAction = 3
                showInterstitial()
            }
            R.id.btn_notpad -> {
                mAction = 4
                showInterstitial()
            }
            R.id.btn_saved_conversation -> {
                mAction = 5
                if (DatabaseHelper(this).allConversations.size > 0 ) {
                    showInterstitial()
                } else {
                    startNextActivity()
                }
            }
            R.id.btn_voice_translator -> {
                mAction = 1
                showInterstitial()
            }
        }
    }

    /**
     * Navigation happens here, so the chosen screen opens only after the interstitial is closed.
     */
    override fun onAdClosed() {
        startNextActivity()
    }

    /**
     * Returns true only when an active network exists and is both available and connected. Any
     * exception is logged, and the result stays false.
     */
    fun isInternetConnectionAvailable(): Boolean {
        var connected = false
        try {
            val cm = applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isAvailable && activeNetwork.isConnected) {
                connected = true
            }
        } catch (e: Exception) {
            Log.e(ConversationActivity.TAG, e.message!!)
        }
        return connected
    }

    /**
     * Codes 1, 2 and 3 need a connection and show a "No Internet" toast without one. Codes 4, 5
     * and 6 open their screens regardless.
     */
    private fun startNextActivity() {
        when (mAction) {
            2 -> { //camera translation activity
                if (isInternetConnectionAvailable()) {
                    startActivity(Intent(this, CameraTranslationActivity::class.java))
                } else {
                    Toast.makeText(applicationContext, "No Internet", Toast.LENGTH_SHORT).show()
                }
            }
            3 -> { // conversation activity
                if (isInternetConnectionAvailable()) {
                    startActivity(Intent(this, ConversationActivity::class.java))
                } else {
                    Toast.makeText(applicationContext, "No Internet", Toast.LENGTH_SHORT).show()
                }
            }
            4 -> { //note pad activity
                startActivity(Intent(this, NotesActivity::class.java))
            }
            5 -> { //saved conversation activity
                startActivity(Intent(this, SavedConversationActivity::class.java))
            }
            6 -> { // favorites activity
                startActivity(Intent(this, FavoritesActivity::class.java))
            }
            1 -> { // Translation activity
                if (isInternetConnectionAvailable()) {
                    startActivity(Intent(this, TranslationActivity::class.java))
                } else {
                    Toast.makeText(applicationContext, "No Internet", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun rateApp() {
        // The market scheme opens the store app's page for this package. If nothing handles it, a
        // long toast is shown.
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG)
                    .show()
        }
    }

    private fun shareApp() {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name)
            )
            // trimIndent drops the blank first and last lines. The text lines start at column
            // zero, so no indent is cut from them.
            intent.putExtra(
                Intent.EXTRA_TEXT, ("\n                "
                        + "\nBest way to Translate\n\n"
                        + "https://play.google.com/store/apps/details?id=com.example.app\n                \n                \n                ").trimIndent()
            )
            startActivity(Intent.createChooser(intent, "choose one"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tries the store app's publisher search first. If no app handles the market scheme, it falls
     * back to the publisher page over the web.
     */
    fun moreApps() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:Sample+Developer")
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/developer?id=Sample+Developer")
                )
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults array, as when the request is interrupted, counts as denied,
            // just like an explicit refusal.
            CAMERA_PERMISSION_CODE -> if (!(grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Requests the permission only when it is currently denied. The user's answer arrives in
     * onRequestPermissionsResult under the same requestCode.
     */
    fun checkPermission(permission: String, requestCode: Int) {
        // Checking if permission is not granted
        if (ContextCompat.checkSelfPermission(
                this@MainActivity,
                permission
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                this@MainActivity, arrayOf<String>(permission),
                requestCode
            )
        }
    }

    private fun loadBanner() {
        // The view is added to the container only once an ad loads, so a failed load leaves the
        // container empty and only writes a log line.
        val adView = AdView(this)
        adView.adUnitId = getString(R.string.ad_unit_banner_id)

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adContainerView!!.addView(adView)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("TAG", "FailedToLoad: " + adError.message)
            }
        }

        // The size is computed now, after the posted layout pass, and it uses the container's
        // current width.
        adView.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Determine the adaptive banner's ad size for this activity from the width of the ad container.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // Converts pixels to density-independent units. For example, a 1080 px container at
            // density 2.75 gives 1080 / 2.75 = 392.7, which truncates to 392.
            var adWidthPixels = adContainerView!!.width.toFloat()
            // If the ad container view hasn't been sized yet, then use the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    inner class OptionsAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return drawerMenuText.size
        }

        override fun getItem(position: Int): Any = drawerMenuText[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Inflates a new row on every call and ignores convertView. The icon is set as the left
         * compound drawable of the label, so each row needs only one TextView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rowView =
                View.inflate(this@MainActivity, R.layout.drawer_categories_cell, null)

            val categoryName = rowView.findViewById<TextView>(R.id.optionname)
            categoryName.text = drawerMenuText[position]
            categoryName.setCompoundDrawablesWithIntrinsicBounds(drawerIcons[position], 0, 0, 0)
            return rowView
        }
    }
}
