/*
 * Robolectric tests of the conversation screen and the saved conversations screen. say stands in
 * for the speech recognizer: it clicks a mic and answers the started request with one result, so
 * each test drives the real onActivityResult path. Translations arrive later and are waited for.
 * The db field opens the same DatabaseHelper the screens use, so stored rows are checked directly.
 */
package com.telmetia.translator

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.db.DatabaseHelper
import com.telmetia.translator.models.ChatMessage
import com.telmetia.translator.ui.ConversationActivity
import com.telmetia.translator.ui.SavedConversationActivity
import java.util.Locale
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class ConversationTest {
    /**
     * Built on the test application, so it reads the database the activities write in the same
     * test.
     */
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    /**
     * Opening through main exercises the home button path as well as this screen.
     */
    private fun openConversation() = openFromMain(R.id.btn_conversation, ConversationActivity::class.java).get()

    /** One side speaks: the mic's recognition result comes back with these words. */
    private fun ConversationActivity.say(mic: Int, words: String) {
        window.decorView.click(mic)
        // The click started the recognizer for a result. Answering that same intent routes the
        // words back by its request code.
        val request = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(request, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(words)))
    }

    private fun ConversationActivity.chat() = findViewById<ListView>(R.id.list_chat)

    @Test
    fun eachSideIsTranslatedIntoTheOtherAndStored() {
        // English on the left and Spanish on the right, so left speech translates en to es and
        // right speech translates es to en.
        storeLanguages(ENGLISH, SPANISH)
        val screen = openConversation()
        assertEquals("English", screen.findViewById<TextView>(R.id.txt_language_left).text)
        screen.window.decorView.click(R.id.txt_language_right)
        // Tapping the right language asks for a "to" choice.
        assertEquals("to", shadowOf(screen).nextStartedActivity.getStringExtra("translate_type"))
        screen.say(R.id.btn_mic_left, "Good morning")
        // Each exchange adds two bubbles: the original at once, and the translation when it
        // arrives.
        waitUntil { screen.chat().adapter.count == 2 }
        screen.say(R.id.btn_mic_right, "Gracias")
        waitUntil { screen.chat().adapter.count == 4 }
        val messages = (0 until 4).map { screen.chat().adapter.getItem(it) as ChatMessage }
        assertEquals(listOf("Good morning", "Buenos días", "Gracias", "Thank you"), messages.map { it.message })
        // Both bubbles of an exchange stay on the speaker's side; translate marks the second one.
        assertEquals(listOf(true, true, false, false), messages.map { it.left })
        assertEquals(listOf(false, true, false, true), messages.map { it.translate })

        val stored = db.allConversations
        // One stored row per exchange; the stored type maps back to left only for the left
        // speaker.
        assertEquals(listOf(true, false), stored.map { it.left })
        assertEquals(listOf("Buenos días", "Thank you"), stored.map { it.translation })
        // The stored code is the target language of each exchange.
        assertEquals(listOf("es", "en"), stored.map { it.languageCode })

        // Row 1 is the Spanish translation; its buttons speak and copy that text.
        val row = screen.chat().adapter.getView(1, null, screen.chat())
        row.findViewById<View>(R.id.play_message).performClick()
        assertEquals("Buenos días", lastSpoken())
        row.findViewById<View>(R.id.copy_message).performClick()
        assertEquals("Buenos días", clipboardText())
    }

    @Test
    fun failedTranslationAddsAndStoresNothing() {
        val screen = openConversation()
        screen.say(R.id.btn_mic_left, "Good morning")
        // Waits for the onFailure log line, then checks that only the original bubble was added
        // and no row was stored.
        waitUntil { ShadowLog.getLogsForTag(ConversationActivity.TAG).any { it.msg.startsWith("onFailure") } }
        assertEquals(1, screen.chat().adapter.count)
        assertTrue(db.allConversations.isEmpty())
    }

    @Test
    fun savedConversationsAreListedAndCleared() {
        storeLanguages(ENGLISH, SPANISH)
        val conversation = openConversation()
        conversation.say(R.id.btn_mic_left, "Good morning")
        // Waiting on the stored count makes sure each exchange is saved before the next one is
        // spoken.
        waitUntil { db.allConversations.size == 1 }
        conversation.say(R.id.btn_mic_right, "Gracias")
        waitUntil { db.allConversations.size == 2 }

        val saved = Robolectric.buildActivity(SavedConversationActivity::class.java).setup().get()
        idle()
        val list = saved.findViewById<RecyclerView>(R.id.recycler_view)
        // Saved rows pair each original with its translation: position 0 is the left exchange and
        // 1 the right.
        val left = list.findViewHolderForAdapterPosition(0)!!.itemView
        val right = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Good morning", left.findViewById<TextView>(R.id.tv_message_left).text.toString())
        assertEquals("Thank you", right.findViewById<TextView>(R.id.tv_translation_right).text)

        // The engine is made to accept Spanish and is told it initialised, as a real engine would
        // report.
        ShadowTextToSpeech.addLanguageAvailability(Locale("es"))
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Speaking a saved left row plays its translation in the stored language code.
        left.findViewById<View>(R.id.btn_speak).performClick()
        assertEquals("Buenos días", lastSpoken())
        assertEquals("es", engine.currentLanguage.language)
        // The engine reports the start of speech on a thread of its own.
        val speaking = ShadowDialog.getLatestDialog()
        var error: Throwable? = null
        // An exception thrown on the other thread would not fail the test by itself, so it is kept
        // and asserted null.
        val engineThread = Thread {
            try {
                engine.utteranceProgressListener.onStart("UniqueID")
            } catch (e: Throwable) {
                error = e
            }
        }
        engineThread.start()
        engineThread.join()
        // Lets main-thread work queued by the listener run before the dialog is checked.
        idle()
        assertNull(error)
        assertFalse(speaking.isShowing)
        right.findViewById<View>(R.id.btn_copy).performClick()
        assertEquals("Thank you", clipboardText())
        right.findViewById<View>(R.id.btn_share).performClick()
        assertEquals("Thank you", shadowOf(saved).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        val clearAll = saved.viewsWithText("Clear All")
        clearAll[0].performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // After the cancel, both rows remain. After the confirm below, none do and the empty view
        // shows.
        idle()
        assertEquals(2, db.allConversations.size)
        clearAll[0].performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(db.allConversations.isEmpty())
        assertEquals(View.VISIBLE, saved.findViewById<View>(R.id.empty_chats_view).visibility)
    }

    @Test
    fun nothingSavedOpensAtOnceWithTheEmptyView() {
        // With no rows saved, the list screen shows its empty view right after opening.
        val saved = openFromMain(R.id.btn_saved_conversation, SavedConversationActivity::class.java).get()
        assertEquals(View.VISIBLE, saved.findViewById<View>(R.id.empty_chats_view).visibility)
    }
}
