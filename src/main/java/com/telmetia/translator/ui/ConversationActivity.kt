/*
 * Runs a two-sided spoken chat. Each mic button launches the system speech recognizer in its
 * side's language, and the result comes back through onActivityResult, keyed by request code.
 * There the recognized text is shown at once and sent to TranslateAPI from the speaker's language
 * to the other side's. On success the translation is shown on the same side and one row is written
 * through DatabaseHelper. The two languages are positions into Languages, read again from default
 * shared preferences on every resume. Rows call back through ChatEventListener to speak or copy a
 * message.
 */
package com.telmetia.translator.ui

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.mannan.translateapi.TranslateAPI
import com.telmetia.translator.R
import com.telmetia.translator.adapter.ChatArrayAdapter
import com.telmetia.translator.db.DatabaseHelper
import com.telmetia.translator.models.ChatMessage
import com.telmetia.translator.utils.Languages
import java.util.Locale

/**
 * Two people take turns: the left side speaks the stored source language, the right side the
 * target. Each spoken message is shown with its translation into the other side's language, and
 * each translated exchange is stored for Saved conversations.
 */
class ConversationActivity : AppCompatActivity(), ChatArrayAdapter.ChatEventListener {
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var chatArrayAdapter: ChatArrayAdapter
    private lateinit var txtLanguageLeft: TextView
    private lateinit var txtLanguageRight: TextView
    private lateinit var textToSpeech: TextToSpeech
    /**
     * Positions into the Languages arrays, set in onResume before any mic click can use them.
     */
    private var languageLeftPos = 0
    private var languageRightPos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        dbHelper = DatabaseHelper(this)
        textToSpeech = TextToSpeech(this) { status ->
            if (status != TextToSpeech.SUCCESS) Log.e(TAG, "TTS Initilization Failed")
        }
        txtLanguageLeft = findViewById(R.id.txt_language_left)
        txtLanguageRight = findViewById(R.id.txt_language_right)
        chatArrayAdapter = ChatArrayAdapter(this, R.layout.chat_left)
        findViewById<ListView>(R.id.list_chat).adapter = chatArrayAdapter
        txtLanguageLeft.setOnClickListener { startLanguagesActivity("from") }
        txtLanguageRight.setOnClickListener { startLanguagesActivity("to") }
        findViewById<View>(R.id.btn_mic_left).setOnClickListener { startSpeechInput(languageLeftPos, REQ_CODE_SPEECH_LEFT) }
        findViewById<View>(R.id.btn_mic_right).setOnClickListener { startSpeechInput(languageRightPos, REQ_CODE_SPEECH_RIGHT) }
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
    }

    override fun onResume() {
        // Language choices stored by LanguagesActivity show up on return.
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        languageLeftPos = preferences.getInt("lang_from_pos", 15)
        languageRightPos = preferences.getInt("lang_to_pos", 59)
        txtLanguageLeft.text = Languages.languagesEN[languageLeftPos]
        txtLanguageRight.text = Languages.languagesEN[languageRightPos]
        super.onResume()
    }

    private fun startLanguagesActivity(type: String) {
        val intent = Intent(this, LanguagesActivity::class.java)
        // The side travels as the "translate_type" extra; the new choice reaches this screen only
        // through the preferences read in onResume.
        intent.putExtra("translate_type", type)
        startActivity(intent)
    }

    private fun startSpeechInput(languagePos: Int, requestCode: Int) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // The recognizer gets the full speech code, such as "en-US" for position 15, while
        // translation later uses only "en".
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Languages.langCodesTTS[languagePos])
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt))
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            // With no recognizer installed, nothing starts and only a log line is written.
            Log.d(TAG, getString(R.string.language_not_supported))
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val matches = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
        // A cancelled recognition or an empty result list adds nothing.
        if (resultCode != RESULT_OK || matches.isNullOrEmpty()) return
        // Example: with English (15) on the left and Spanish (51) on the right, a left result
        // translates "en" to "es" and a right result translates "es" to "en".
        val left = requestCode == REQ_CODE_SPEECH_LEFT
        val from = Languages.getLangCodeEN(if (left) languageLeftPos else languageRightPos)
        val to = Languages.getLangCodeEN(if (left) languageRightPos else languageLeftPos)
        val message = matches[0]
        // The original shows first with translate false. On failure it stays on its own and
        // nothing is stored.
        chatArrayAdapter.add(ChatMessage(left, false, message, from))
        TranslateAPI(from, to, message).setTranslateListener(object : TranslateAPI.TranslateListener {
            override fun onSuccess(translatedText: String) {
                chatArrayAdapter.add(ChatMessage(left, true, translatedText, to))
                // The row keeps the side, the original, the translation and the translation's
                // language code, which saved conversations later speak in.
                dbHelper.insertChatMessage(if (left) "left" else "right", message, translatedText, to)
            }

            override fun onFailure(ErrorText: String) {
                Log.d(TAG, "onFailure: $ErrorText")
            }
        })
    }

    override fun onChatSpeak(chatMessage: ChatMessage) {
        // The message's code is a bare language such as "es", so the Locale has no country.
        textToSpeech.language = Locale(chatMessage.languageCode)
        // QUEUE_FLUSH drops anything still being spoken.
        textToSpeech.speak(chatMessage.message, TextToSpeech.QUEUE_FLUSH, null)
    }

    override fun onChatCopied(chatMessage: ChatMessage) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", chatMessage.message))
        Toast.makeText(this, "copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        // Stopping and then shutting down releases the engine bound in onCreate.
        textToSpeech.stop()
        textToSpeech.shutdown()
        super.onDestroy()
    }

    companion object {
        val TAG: String = ConversationActivity::class.java.name
        /**
         * Only these two codes are sent, one per mic.
         */
        private const val REQ_CODE_SPEECH_LEFT = 1
        private const val REQ_CODE_SPEECH_RIGHT = 2
    }
}
