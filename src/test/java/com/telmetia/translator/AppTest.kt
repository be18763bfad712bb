/*
 * Robolectric tests of the splash and home screens. They cover network state, which screen each
 * home button or drawer item starts, and the back-press flow. Each test builds its activity with
 * setup and then reads the next started intent from the activity's shadow. Reading that intent
 * consumes it, so each assertion sees only what the preceding click started.
 */
package com.telmetia.translator

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.time.Duration
import com.telmetia.translator.ui.CameraTranslationActivity
import com.telmetia.translator.ui.ConversationActivity
import com.telmetia.translator.ui.FavoritesActivity
import com.telmetia.translator.ui.MainActivity
import com.telmetia.translator.ui.NotesActivity
import com.telmetia.translator.ui.SavedConversationActivity
import com.telmetia.translator.ui.SplashActivity
import com.telmetia.translator.ui.TranslationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * idle runs after setup, so each test starts from a settled screen.
     */
    private fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    /**
     * Null when nothing was started. An intent with no component, such as a view or chooser
     * intent, yields its action instead.
     */
    private fun MainActivity.opened(): String? = shadowOf(this).nextStartedActivity?.let { it.component?.className ?: it.action }

    @Test
    fun splashShowsTheAdThenOpensMain() {
        // Robolectric's networks have no type name, which the splash reads: a connected Wi-Fi one.
        val wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        // setup drives create, start and resume, so the splash decides and starts main within this
        // call.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity.component!!.className)
        assertTrue(splash.get().isFinishing)
        // The ad was seen once: coming back to the splash shows it no more, so main opens once.
        splash.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun splashOfflineOpensMainAtOnce() {
        // Offline is set before the splash is built, so main must start within setup.
        goOffline()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun homeButtonsOpenTheirScreensAndTheBannerJoins() {
        val main = startMain()
        // One child means the banner view was added to its container.
        assertEquals(1, main.findViewById<FrameLayout>(R.id.ad_view_container).childCount)
        val screens = mapOf(
            R.id.btn_voice_translator to TranslationActivity::class.java,
            R.id.btn_camera_translation to CameraTranslationActivity::class.java,
            R.id.btn_conversation to ConversationActivity::class.java,
            R.id.btn_notpad to NotesActivity::class.java,
            R.id.btn_saved_conversation to SavedConversationActivity::class.java
        )
        for ((button, screen) in screens) {
            main.window.decorView.click(button)
            // Lets work posted by the click run before the next started activity is read.
            idle()
            assertEquals(screen.name, main.opened())
        }
    }

    @Test
    fun offlineOnlyTheNetworkButtonsAreRefused() {
        val main = startMain()
        // Going offline after main has started shows that the network is checked per click, not
        // only at start-up.
        goOffline()
        main.window.decorView.click(R.id.btn_voice_translator)
        idle()
        assertNull(main.opened())
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast())
        main.window.decorView.click(R.id.btn_notpad)
        idle()
        // The notepad opens even when offline.
        assertEquals(NotesActivity::class.java.name, main.opened())
    }

    @Test
    fun backClosesTheDrawerThenAsksToExit() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // false opens the drawer without animation, so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        repeat(20) { // the closing slide runs on draw passes, which Robolectric leaves out
            idle()
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back only closes the drawer; no exit dialog appears yet.
        assertNull(ShadowDialog.getLatestDialog())

        main.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.no).performClick()
        // No leaves the screen open, and the next back builds a fresh dialog for Yes.
        assertFalse(main.isFinishing)
        main.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.yes).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun drawerItemsSendTheirIntents() {
        val main = startMain()
        val options = main.findViewById<ListView>(R.id.optionsLV)
        fun pick(position: Int) {
            // The click is performed with a freshly built row view for each position, as the list
            // would pass it.
            options.performItemClick(options.adapter.getView(position, null, options), position, position.toLong())
            idle()
        }
        pick(0)
        assertEquals(FavoritesActivity::class.java.name, main.opened())
        pick(1)
        // Position 1 opens a web link.
        assertEquals("https", shadowOf(main).nextStartedActivity.data!!.scheme)
        pick(4)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Position 4 shares through a chooser wrapping a plain-text send intent.
        assertEquals("text/plain", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // no store app: Rate Us says so, More Apps falls back to the web page
        val app = RuntimeEnvironment.getApplication()
        // checkActivities makes startActivity throw when no activity resolves the intent. Store
        // intents therefore fail, while the https filter added below lets the browser take web
        // links.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("browser", "Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        pick(2)
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
        pick(3)
        // More Apps (position 3) retries with an https page, which the browser resolves.
        assertTrue(shadowOf(main).nextStartedActivity.data.toString().startsWith("https://"))
    }
}
