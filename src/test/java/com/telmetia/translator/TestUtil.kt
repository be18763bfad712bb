/*
 * Shared helpers for the Robolectric tests: they run the main looper, seed preferences and system
 * services, and read back what the app produced. waitUntil polls in wall-clock time because some
 * work completes off the main thread. idle, by contrast, only advances the looper's clock.
 * translate and openFromMain build on these to do the steps tests repeat: typing and translating
 * on a screen, and reaching a screen from one of MainActivity's buttons.
 */
package com.telmetia.translator

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import com.telmetia.translator.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech

/** Runs the main looper until cond holds: translations and text recognition finish on threads of their own. */
fun waitUntil(cond: () -> Boolean) {
    // Twenty-second deadline in real time. Each pass idles the main looper so posted callbacks
    // run, checks cond, then sleeps 20 ms to let other threads progress.
    val end = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(20)
    }
    // Reached only if cond never held, so a stalled result fails the test instead of hanging it.
    fail("condition not met in 20 s")
}

/**
 * Advances the main looper's clock by one second and runs whatever became due, so posts delayed up
 * to a second fire; it does not wait on other threads.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/**
 * Removes all networks and the active network info, so connectivity checks find nothing.
 */
fun goOffline() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(cm).clearAllNetworks()
    shadowOf(cm).setActiveNetworkInfo(null)
}

fun View.click(id: Int) = findViewById<View>(id).performClick()

/**
 * lang_from_pos and lang_to_pos hold positions in the language list; commit writes synchronously,
 * so an activity built next reads them.
 */
fun storeLanguages(from: Int, to: Int) = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    .edit().putInt("lang_from_pos", from).putInt("lang_to_pos", to).commit()

/**
 * Positions in the language list, used both with storeLanguages and as adapter positions on the
 * languages screen.
 */
const val ENGLISH = 15
const val SPANISH = 51

/** Types text on a translation screen, taps translate and waits for a new translation. */
fun Activity.translate(text: String): String {
    val translated = findViewById<TextView>(R.id.text_translated)
    // Keeping the old text makes the wait end only on a new, non-empty result; a translation equal
    // to the previous one would run the wait to its timeout.
    val before = translated.text.toString()
    findViewById<TextView>(R.id.text_input).text = text
    window.decorView.click(R.id.button_translate)
    waitUntil { translated.text.isNotEmpty() && translated.text.toString() != before }
    return translated.text.toString()
}

fun clipboardText() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
    .primaryClip!!.getItemAt(0).text.toString()

/**
 * Reads the text most recently passed to speak on the newest TextToSpeech instance.
 */
fun lastSpoken(): String? = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

/** Taps a home button of a fresh MainActivity and starts the screen it opened. */
fun <T : Activity> openFromMain(button: Int, screen: Class<T>): ActivityController<T> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle()
    main.window.decorView.click(button)
    idle()
    val intent = shadowOf(main).nextStartedActivity
    // Fails early if the button opened a different screen than the one asked for.
    assertEquals(screen.name, intent.component!!.className)
    // Returns the controller so callers can drive the lifecycle, as with pause().resume().
    return Robolectric.buildActivity(screen, intent).setup()
}

/**
 * An empty list means no view under the window carries that text.
 */
fun Activity.viewsWithText(text: String) =
    ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
