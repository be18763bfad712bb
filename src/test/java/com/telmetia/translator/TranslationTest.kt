/*
 * Tests TranslationActivity end to end, awaiting with waitUntil the results that finish off the
 * main thread. Most tests fix the language pair through storeLanguages before setup. The screen
 * then translates typed or spoken text, stores each result in DatabaseHelper and swaps which input
 * buttons show. Further tests cover the copy, share, speak and favorite actions on a result, and
 * picking among speech matches. They also cover choosing a target in LanguagesActivity, swapping
 * the pair, and a default target whose translation fails.
 */
package com.telmetia.translator

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.db.DatabaseHelper
import com.telmetia.translator.ui.LanguagesActivity
import com.telmetia.translator.ui.TranslationActivity
import com.telmetia.translator.utils.Constant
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TranslationTest {
    /**
     * Used to read back the rows the screen stored.
     */
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    /**
     * Stores the pair first because the activity reads the stored positions during setup.
     */
    private fun start(): TranslationActivity {
        storeLanguages(ENGLISH, SPANISH)
        return Robolectric.buildActivity(TranslationActivity::class.java).setup().get()
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
     */
    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun typedTextIsTranslatedShownAndStored() {
        val screen = start()
        // Before any input only the speak button shows; a translation swaps it for translate and
        // clear, and clear brings it back.
        assertTrue(screen.visible(R.id.btn_speak))
        assertEquals("Hola, cómo eres?", screen.translate("Hello, how are you?"))
        assertTrue(screen.visible(R.id.card_translated))
        // Stored rows are looked up by translation, so querying the Spanish text returns the
        // English source.
        assertEquals("Hello, how are you?", db.getTranslation("Hola, cómo eres?").text)
        assertFalse(screen.visible(R.id.btn_speak))
        assertTrue(screen.visible(R.id.button_translate))

        screen.window.decorView.click(R.id.btn_clear)
        assertEquals("", screen.findViewById<TextView>(R.id.text_input).text.toString())
        assertTrue(screen.visible(R.id.btn_speak))
        assertFalse(screen.visible(R.id.button_translate) || screen.visible(R.id.btn_clear))
    }

    @Test
    fun actionsActOnTheTranslation() {
        val screen = start()
        val decor = screen.window.decorView
        val translated = screen.findViewById<TextView>(R.id.text_translated)
        // With no translation yet, copy and speak set an error on the output field instead of
        // acting.
        decor.click(R.id.copyBtn)
        assertEquals("Nothing to copy", translated.error)
        decor.click(R.id.speakTranslatedBtn)
        assertEquals("Nothing to speak", translated.error)

        screen.translate("Good morning")
        decor.click(R.id.copyBtn)
        assertEquals("Buenos días", clipboardText())
        decor.click(R.id.shareBtn)
        assertEquals("\n\nBuenos días", shadowOf(screen).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        decor.click(R.id.speakTranslatedBtn)
        // Speak hands the translation to TextToSpeech, and lastSpoken reads what it received.
        assertEquals("Buenos días", lastSpoken())

        val star = screen.findViewById<ImageButton>(R.id.favoriteBtn)
        // Each click flips both the stored favorite flag and the icon, so two clicks return to the
        // unstarred state.
        star.performClick()
        assertTrue(db.getTranslation("Buenos días").isFavorite)
        assertEquals(R.drawable.ic_star, shadowOf(star.drawable).createdFromResId)
        star.performClick()
        assertFalse(db.getTranslation("Buenos días").isFavorite)
        assertEquals(R.drawable.ic_star_border, shadowOf(star.drawable).createdFromResId)
    }

    @Test
    fun pickedSpeechMatchIsTranslated() {
        val screen = start()
        screen.window.decorView.click(R.id.btn_speak)
        // Speech input is started for a result, so the request comes from the started-for-result
        // queue.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
        // With English stored as the source, the recognizer request asks for en-US.
        assertEquals("en-US", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Good night", "Good morning"))
        // Two matches come back; instead of a toast, the screen is expected to offer them in a
        // list dialog.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertNull(ShadowToast.getLatestToast())

        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list)
        // Picking index 1 puts "Good morning" into the input and starts its translation.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        assertEquals("Good morning", screen.findViewById<TextView>(R.id.text_input).text.toString())
        waitUntil { screen.findViewById<TextView>(R.id.text_translated).text.toString() == "Buenos días" }
    }

    @Test
    fun chosenLanguageIsStoredShownAndUsed() {
        // Set to 0 before setup so the outcome does not depend on a value left in this shared
        // field.
        Constant.LANGUAGE_SELECT_COUNTER = 0
        val screen = Robolectric.buildActivity(TranslationActivity::class.java).setup()
        // Tapping the target label opens the picker with translate_type "to".
        screen.get().window.decorView.click(R.id.txt_language_to)
        val intent = shadowOf(screen.get()).nextStartedActivity
        assertEquals("to", intent.getStringExtra("translate_type"))

        val languages = Robolectric.buildActivity(LanguagesActivity::class.java, intent).setup().get()
        idle()
        val list = languages.findViewById<RecyclerView>(R.id.rv_languages)
        // The picker binds rows only near the viewport, so the holder at SPANISH stays null until
        // scrolled to.
        list.scrollToPosition(SPANISH)
        idle()
        list.findViewHolderForAdapterPosition(SPANISH)!!.itemView.findViewById<View>(R.id.txt_language).performClick()
        languages.window.decorView.click(R.id.ok)
        idle()
        assertTrue(languages.isFinishing)

        // No positions were stored here, so the Spanish target shown after resume comes from the
        // picker's choice.
        screen.pause().resume()
        assertEquals("Spanish", screen.get().findViewById<TextView>(R.id.txt_language_to).text)
        assertEquals("Buenos días", screen.get().translate("Good morning"))
    }

    @Test
    fun swapExchangesTheLanguagesAndTranslatesBack() {
        val screen = start()
        screen.translate("Good morning")
        // Swap exchanges both labels, moves the previous translation into the input and translates
        // it back.
        screen.window.decorView.click(R.id.image_swap)
        assertEquals("Spanish", screen.findViewById<TextView>(R.id.txt_language_from).text)
        assertEquals("English", screen.findViewById<TextView>(R.id.txt_language_to).text)
        assertEquals("Buenos días", screen.findViewById<TextView>(R.id.text_input).text.toString())
        waitUntil { screen.findViewById<TextView>(R.id.text_translated).text.toString() == "Good morning" }
    }

    @Test
    fun targetWithoutTranslatorLeavesTheCardHidden() {
        // Nothing is stored before setup, and the screen is expected to show Urdu as its target.
        val screen = Robolectric.buildActivity(TranslationActivity::class.java).setup().get()
        assertEquals("Urdu", screen.findViewById<TextView>(R.id.txt_language_to).text)
        screen.findViewById<TextView>(R.id.text_input).text = "Good morning"
        screen.window.decorView.click(R.id.button_translate)
        // Failure is seen only through a log line under tag OCR whose message starts with
        // "onFailure"; ShadowLog keeps such lines for inspection.
        waitUntil { ShadowLog.getLogsForTag("OCR").any { it.msg.startsWith("onFailure") } }
        // A failed translation leaves the result card hidden.
        assertFalse(screen.visible(R.id.card_translated))
    }
}
