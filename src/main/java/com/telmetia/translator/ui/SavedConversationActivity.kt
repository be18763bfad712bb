/*
 * Lists saved translation messages from the database and lets the user speak, copy or share each
 * one, or clear them all after a confirmation dialog. onCreate creates the speech engine and the
 * processing dialog before loadChats runs, so both exist by the time the adapter calls back with a
 * list position. chatList is shared state: the adapter receives it when it is built, and the
 * callbacks index into it, so loadChats always replaces the two together. speakOut shows the
 * processing dialog, and the utterance listener installed in onInit hides it once speech begins. A
 * banner ad is requested only when at least one message exists.
 */
package com.telmetia.translator.ui

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.telmetia.translator.R
import com.telmetia.translator.adapter.ChatsRecyclerViewAdapter
import com.telmetia.translator.db.DatabaseHelper
import com.telmetia.translator.db.model.ChatMessage

import java.util.HashMap
import java.util.Locale

class SavedConversationActivity : AppCompatActivity(), TextToSpeech.OnInitListener, ChatsRecyclerViewAdapter.ChatEventListener {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var emptyConversations: TextView
    private lateinit var adContainerView: FrameLayout
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var mTextToSpeech: TextToSpeech
    private lateinit var chatList: List<ChatMessage>
    private lateinit var process_tts: Dialog
    /**
     * Speech parameters passed to speak. The engine reports progress to the listener only for
     * utterances that carry an utterance id, which is the one key set here.
     */
    private val map: HashMap<String, String> = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_conversation)

        mRecyclerView = findViewById(R.id.recycler_view)
        emptyConversations = findViewById(R.id.empty_chats_view)
        adContainerView = findViewById(R.id.ad_view_container)
        // The engine starts asynchronously and reports back through onInit; the progress listener
        // is only attached there.
        mTextToSpeech = TextToSpeech(this, this)
        process_tts = Dialog(this)
        process_tts.setContentView(R.layout.dialog_processing_tts)
        process_tts.setTitle(getString(R.string.process_tts))

        dbHelper = DatabaseHelper(this)
        loadChats()
    }

    /**
     * Rereads the database and builds a fresh adapter each time it runs, both from onCreate and
     * after Clear All.
     */
    private fun loadChats() {
        getChatsList()

        val mAdapter = ChatsRecyclerViewAdapter(this, chatList, this)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter

        if (chatList.size > 0) {
            // Posting defers the ad until the container has been laid out, so adSize can usually
            // read a real width instead of 0.
            adContainerView.post(Runnable { loadBanner() })
            emptyConversations.visibility = View.GONE
        } else {
            emptyConversations.visibility = View.VISIBLE
        }
    }

    private fun getChatsList() {
        chatList = dbHelper.allConversations
    }

    /**
     * Called once the engine is ready. English is only a default, because speakOut sets each
     * message's own language before speaking.
     */
    override fun onInit(status: Int) {
        Log.e("Inside----->", "onInit")

        if (status == TextToSpeech.SUCCESS) {
            // set English as language for mTextToSpeech
            val ttsLang = mTextToSpeech.setLanguage(Locale("en"))
            if (ttsLang == TextToSpeech.LANG_MISSING_DATA) {
                Toast.makeText(applicationContext, getString(R.string.language_pack_missing), Toast.LENGTH_SHORT)
                    .show()
            } else if (ttsLang == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(applicationContext, getString(R.string.language_not_supported), Toast.LENGTH_SHORT)
                    .show()
            }
            // The listener is attached only when initialization succeeds.
            mTextToSpeech.setOnUtteranceProgressListener(object: UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    Log.e("Inside", "OnStart")
                    // Progress callbacks do not arrive on the main thread, so hiding the dialog is
                    // posted to the UI thread.
                    runOnUiThread { process_tts.hide() }
                }

                override fun onDone(utteranceId: String) {}
                override fun onError(utteranceId: String) {}
            })
        } else {
            Log.e(TAG, "TTS Initilization Failed")
        }
    }

    /**
     * Picks the voice from the stored language code; for example, "fr" becomes Locale("fr").
     */
    private fun speakOut(textMessage: String, languageCode: String) {
        val ttsLang = mTextToSpeech.setLanguage(Locale(languageCode))
        Log.e("Inside", "speakOut $languageCode $ttsLang")

        if (ttsLang == TextToSpeech.LANG_MISSING_DATA) {
            Toast.makeText(applicationContext, getString(R.string.language_pack_missing), Toast.LENGTH_SHORT).show()
            val installIntent = Intent()
            installIntent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
            // When voice data is missing, the user is sent to the engine's data installer and
            // nothing is spoken.
            startActivity(installIntent)
        } else if (ttsLang == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(applicationContext, getString(R.string.language_not_supported), Toast.LENGTH_SHORT).show()
        } else {
            process_tts.show()
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID")
            // QUEUE_FLUSH cuts off anything still playing, so tapping a second message replaces
            // the first.
            mTextToSpeech.speak(textMessage, TextToSpeech.QUEUE_FLUSH, map)
        }
    }

    override fun onPause() {
        if (mTextToSpeech != null) {
            // Stops speech so it does not keep playing while the screen is hidden.
            mTextToSpeech.stop()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    public override fun onDestroy() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop()
            // shutdown releases the engine; nothing can be spoken after this.
            mTextToSpeech.shutdown()
        }
        // Dismissing the dialog keeps it from outliving its activity window.
        process_tts.dismiss()
        super.onDestroy()
    }

    fun onBackButton(view: View?) {
        finish()
    }

    override fun onChatSpeak(position: Int) {
        val textMessage = chatList[position].translation
        val languageCode = chatList[position].languageCode
        // The position refers to the same list the adapter was built with. The !! throws if the
        // stored translation or language code is null.
        speakOut(textMessage!!, languageCode!!)
    }

    override fun onChatCopied(position: Int) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("chat", chatList[position].translation)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "copied to clipboard!", Toast.LENGTH_SHORT).show()
    }

    override fun onChatShare(position: Int) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, chatList[position].translation)
        // Sends the intent directly rather than through a chooser.
        startActivity(sharingIntent)
    }

    fun onClearAll(view: View?) {
        val clearDialog = AlertDialog.Builder(this)
        clearDialog.setMessage("Clear Conversations?")
        clearDialog.setPositiveButton("Clear All") { dialog: DialogInterface?, which: Int ->
            if (chatList.size > 0) {
                dbHelper.clearConversations()
                loadChats()
            }
        }
        clearDialog.setNegativeButton("Cancel") { dialog: DialogInterface, which: Int -> }
        // The dialog can be closed only through its two buttons.
        clearDialog.setCancelable(false)
        clearDialog.create().show()
    }

    private fun loadBanner() {
        // A new AdView is created on each call. It joins the container only once an ad loads, so a
        // failed request leaves the container empty.
        val adView = AdView(this)
        adView.adUnitId = getString(R.string.ad_unit_banner_id)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adContainerView.addView(adView)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                Log.e("TAG", "FailedToLoad: " + adError.message)
            }
        }

        adView.setAdSize(adSize)

        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)
    }

    // Determine the screen width (less decorations) to use for the ad width.
    // If the ad hasn't been laid out, default to the full screen width.
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = adContainerView.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // Converts pixels to dp, as the adaptive size expects; for example, 1080 px at density
            // 2.75 gives 392 dp.
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    companion object {
        /**
         * Uses the fully qualified class name as the log tag.
         */
        val TAG: String = SavedConversationActivity::class.java.name
    }
}
