/*
 * Runs a translation screen that takes text from typing, from speech recognition results or from
 * text recognized in a camera photo; each of these paths ends in translate(), which sends the text
 * to TranslateAPI and, on success, shows the result and stores the pair through DatabaseHelper.
 * The from/to language positions live in default SharedPreferences, and getSwitchState copies them
 * into fields and labels at creation, on resume and after a swap. The translated text then feeds
 * copy, share, favorite and text-to-speech. The speech engine is created in onCreate, set up in
 * onInit and shut down in onDestroy.
 */
package com.telmetia.translator.ui

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.autofit.et.lib.AutoFitEditText
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import com.telmetia.translator.R
import com.telmetia.translator.db.DatabaseHelper
import com.telmetia.translator.utils.Languages
import com.mannan.translateapi.TranslateAPI
import com.mindorks.paracamera.Camera
import java.util.Locale

/**
 * Implements OnInitListener so that the TextToSpeech built with this activity as listener calls
 * onInit back once its engine is ready.
 */
class TranslationActivity : AppCompatActivity(), TextToSpeech.OnInitListener {
    companion object {
        /**
         * Request code that onActivityResult checks to recognize the speech recognizer's result.
         */
        private const val REQ_CODE_SPEECH_INPUT = 1
        private const val TAG = "OCR"
        val LOG_TAG = TranslationActivity::class.java.name
    }
    private var adContainerView: FrameLayout? = null
    private lateinit var preferences: SharedPreferences
    private lateinit var text_input: AutoFitEditText
    private lateinit var text_translated: TextView
    private lateinit var txtLanguageFrom: TextView
    private lateinit var txtLanguageTo: TextView
    private lateinit var btnSpeak: ImageView
    @Volatile
    private var activityRunning = false
    private lateinit var process_tts: Dialog
    private var textToSpeech: TextToSpeech? = null
    private var loc: Locale? = null
    /**
     * Target language code for TranslateAPI; getSwitchState in onCreate overwrites it before any
     * translation can start.
     */
    private var langCode = "ur"
    private var noTranslate = false
    private lateinit var picture: ImageView
    private lateinit var btnSpeakTranslated: ImageButton
    private lateinit var btnCopy: ImageButton
    private lateinit var btnFavorite: ImageButton
    private lateinit var btnShare: ImageButton
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var cardTranslated: CardView
    /**
     * Indexes into the Languages tables: the from position picks the recognizer and initial speech
     * language, and the to position picks the translation target and the speech locale.
     */
    private var languageFromPos = 0
    private var languageToPos = 0
    private lateinit var button_translate: ImageView
    private lateinit var btnClear: ImageView
    private lateinit var image_swap: ImageView
    /**
     * Holds the two halves of a five-character speech code while a Locale is built from it.
     */
    private var split_language_arr: Array<String>? = null
    private lateinit var camera: Camera
    private var bitmap: Bitmap? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_translation)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        adContainerView = findViewById(R.id.ad_view_container)
        // Posted so the container has been laid out before adSize reads its width.
        adContainerView?.post { loadBanner() }
        dbHelper = DatabaseHelper(this)
        // Views must be bound first, because getSwitchState writes to the language labels, which
        // are lateinit and would throw if unset.
        bindViews()
        getSwitchState()
        process_tts = Dialog(this)
        process_tts.setContentView(R.layout.dialog_processing_tts)
        process_tts.setTitle(getString(R.string.process_tts))
        // Engine setup is asynchronous, so the language is not set here but in onInit.
        textToSpeech = TextToSpeech(this, this)

        // Toggle the speak, translate and clear buttons depending on whether there is input
        text_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Also fires after programmatic setText calls, such as clearing or filling in
                // recognized text, so the buttons always match the current length.
                changeUi(charSequence.length)
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
        try {
            // The file name is stamped with the creation time, so each activity instance writes
            // its own photo file.
            camera =
                Camera.Builder().resetToCorrectOrientation(true)
                    .setTakePhotoRequestCode(1).setDirectory("pics")
                    .setName("photo_" + System.currentTimeMillis()).setImageFormat("jpeg")
                    .setCompression(75).setImageHeight(1000)
                    .build(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        btnCopy.setOnClickListener {
            // An empty translation shows an error on the text view instead of copying.
            if (text_translated.text.toString() == "") {
                text_translated.error = "Nothing to copy"
            } else {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("chat", text_translated.text.toString())
                clipboard!!.setPrimaryClip(clip)
                Toast.makeText(this, "copied to clipboard", Toast.LENGTH_SHORT).show()
            }
        }
        btnFavorite.setOnClickListener {
            // Favorites are keyed by the trimmed translated text; the stored flag is flipped
            // between 1 and 0, and the star icon is set to match the new state.
            val text = text_translated.text.toString().trim { it <= ' ' }

            if (dbHelper.getTranslation(text).isFavorite) {
                dbHelper.updateTranslation(dbHelper.getTranslation(text).id, 0)
                btnFavorite.setImageResource(R.drawable.ic_star_border)
            } else {
                dbHelper.updateTranslation(dbHelper.getTranslation(text).id, 1)
                btnFavorite.setImageResource(R.drawable.ic_star)
            }
        }

        btnShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                val text = text_translated.text.toString().trim { it <= ' ' }
                // The shared text starts with two blank lines, followed by the trimmed
                // translation.
                val shareBody = "\n\n" + text
                intent.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(intent)
            }
        })

        btnSpeak.setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                Languages.langCodesTTS[languageFromPos]
            )
            intent.putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt)
            )
            try {
                startActivityForResult(
                    intent,
                    REQ_CODE_SPEECH_INPUT
                )
            } catch (e: ActivityNotFoundException) {
                // When no activity can handle recognition, the failure is only logged and the user
                // sees nothing.
                Log.d("msg", getString(R.string.language_not_supported))
            }
        }
        btnSpeakTranslated.setOnClickListener {
            // Only five-character codes such as a language-country pair are split into a Locale.
            // A bare language code such as "eo" is the Locale's language.
            if (Languages.langCodesTTS[languageToPos].length == 5) {
                // For example, a code such as "en-US" splits into language "en" and country "US".
                split_language_arr =
                    Languages.langCodesTTS[languageToPos].split("-").toTypedArray()
                loc = Locale(split_language_arr!![0], split_language_arr!![1])
            } else {
                loc = Locale(Languages.langCodesTTS[languageToPos])
            }
            if (text_translated.text.toString() == "") {
                text_translated.error = "Nothing to speak"
            } else {
                // The language is set on every tap because onInit left the engine on the source
                // language.
                textToSpeech!!.language = loc
                textToSpeech!!.speak(text_translated.text.toString(), TextToSpeech.QUEUE_FLUSH, null)
            }
        }
        image_swap.setOnClickListener {
            val editor: SharedPreferences.Editor = preferences.edit()
            // Both reads still return the stored values, since editor changes are not visible
            // before apply, so the positions are exchanged; the defaults are getSwitchState's
            // defaults crossed, so an unsaved pair swaps as well.
            editor.putInt("lang_from_pos",  preferences.getInt("lang_to_pos", 59))
            editor.putInt("lang_to_pos", preferences.getInt("lang_from_pos", 15))
            editor.apply()
            // Reloads fields and labels from the just-applied values so that langCode points at
            // the new target.
            getSwitchState()

            // Feeds the previous output back in as input, so it is translated into the new target
            // language.
            if (text_translated.text.isNotEmpty()) {
                text_input.setText(text_translated.text.toString())
                val text = text_input.text.toString().trim { it <= ' ' }
                translate(text)
            }
        }
        button_translate.setOnClickListener {
            try {
                val inputManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus may be null, and the resulting exception is swallowed by the catch.
                inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
                // if app cant modify keyboard
            } // hides keyboard on the click of translate button.

            val text = text_input.text.toString().trim { it <= ' ' }
            translate(text)
        }
        btnClear.setOnClickListener {
            if (text_input.text.length > 0) {
                text_input.setText("")
            }
        }
        txtLanguageFrom.setOnClickListener {
            startLanguagesActivity("from")
        }
        txtLanguageTo.setOnClickListener {
            startLanguagesActivity("to")
        }
        findViewById<View>(R.id.btn_back).setOnClickListener {
            finish()
        }
    }

    /**
     * The microphone shows only on empty input, while translate and clear show only when there is
     * text.
     */
    private fun changeUi(length: Int) {
        if (length > 0) {
            btnSpeak.visibility = View.GONE
            button_translate.visibility = View.VISIBLE
            btnClear.visibility = View.VISIBLE

        } else {
            btnSpeak.visibility = View.VISIBLE
            button_translate.visibility = View.GONE
            btnClear.visibility = View.GONE
        }
    }

    private fun bindViews() {
        btnShare = findViewById(R.id.shareBtn)
        btnFavorite = findViewById(R.id.favoriteBtn)
        btnCopy = findViewById(R.id.copyBtn)
        btnSpeakTranslated = findViewById(R.id.speakTranslatedBtn)
        picture = findViewById(R.id.picture)
        button_translate = findViewById(R.id.button_translate)
        btnClear = findViewById(R.id.btn_clear)
        image_swap = findViewById(R.id.image_swap)
        text_input =
            findViewById(R.id.text_input)
        text_translated =
            findViewById(R.id.text_translated)
        cardTranslated = findViewById(R.id.card_translated)
        text_translated.movementMethod = ScrollingMovementMethod()
        txtLanguageFrom = findViewById(R.id.txt_language_from)
        txtLanguageTo = findViewById(R.id.txt_language_to)
        btnSpeak = findViewById(R.id.btn_speak)
    }

    private fun startLanguagesActivity(type: String) {
        val intent = Intent(this, LanguagesActivity::class.java)
        // The "from" or "to" extra tells the languages screen which side is being chosen.
        intent.putExtra("translate_type", type)
        startActivity(intent)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_SPEECH_INPUT) {
            // A cancelled or empty recognition result is ignored without any message.
            if (resultCode == RESULT_OK && null != data) {

                // Intent Result of Speech-to-text: let the user pick the matching text
                val matchTextDialog = Dialog(this)
                matchTextDialog.setContentView(R.layout.dialog_matches_frag)
                matchTextDialog.setTitle(getString(R.string.select_matching_text))
                val list_text= matchTextDialog.findViewById<ListView>(R.id.list)

                // Each candidate transcription becomes one row of the dialog's list.
                val matchesText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                val adapter = ArrayAdapter(
                    this,
                    android.R.layout.simple_list_item_1,
                    matchesText
                )
                list_text.adapter = adapter
                list_text.onItemClickListener = object : AdapterView.OnItemClickListener {
                    override fun onItemClick(
                        parent: AdapterView<*>?,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // Setting the text fires the watcher, which updates the buttons before
                        // translation starts.
                        text_input.setText(matchesText[position])
                        val text = matchesText[position].trim { it <= ' ' }
                        translate(text)
                        matchTextDialog.dismiss()
                        text_input.setSelection(text_input.text.length) // Take Cursor to the end of text
                    }
                }
                matchTextDialog.show()
            }
        }
        else if (requestCode == Camera.REQUEST_TAKE_PHOTO) {
            // The camera library gives a null bitmap when no picture was taken.
            bitmap = camera.cameraBitmap
            if (bitmap != null) {
                picture.setImageBitmap(bitmap)
                processImage()
            } else {
                Toast.makeText(
                    this,
                    "Picture not taken!",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onResume() {
        // Reloads before the base resume, so choices saved while another screen was in front
        // appear on return.
        getSwitchState()
        super.onResume()
    }

    override fun onInit(status: Int) {
        Log.e("Inside----->", "onInit")
        if (status == TextToSpeech.SUCCESS) {
            // The engine starts out on the source language; for a five-character code the whole
            // string is used as the Locale language.
            val result = textToSpeech!!.setLanguage(Locale(Languages.langCodesTTS[languageFromPos]))
            when (result) {
                TextToSpeech.LANG_MISSING_DATA -> Log.d(
                    "msg",
                    getString(R.string.language_pack_missing)
                )
                TextToSpeech.LANG_NOT_SUPPORTED -> Log.d(
                    "msg",
                    getString(R.string.language_not_supported)
                )
            }

            // Hide the processing dialog once speaking starts.
            textToSpeech!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    Log.e("Inside", "OnStart")
                    // Runs on the engine's thread when an utterance begins, so the dialog is hidden
                    // on the main thread.
                    runOnUiThread { process_tts.hide() }
                }

                override fun onDone(utteranceId: String) {}
                override fun onError(utteranceId: String) {}
            })
        } else {
            Log.e(LOG_TAG, "TTS Initilization Failed")
        }
    }

    override fun onPause() {
        // Stops any speech in progress when the screen leaves the foreground.
        textToSpeech?.stop()
        super.onPause()
    }

    override fun onDestroy() {
        if (textToSpeech != null) {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
        }
        activityRunning = false
        // Dismissed so the dialog's window does not outlive the activity.
        process_tts.dismiss()
        camera.deleteImage()
        super.onDestroy()
    }

    /**
     * Translates asynchronously with automatic source detection ("auto"); results arrive in the
     * listener, which updates the card and history.
     */
    private fun translate(text: String) {
        // When the flag is set, this call is skipped once and the flag is reset.
        if (noTranslate) {
            noTranslate = false
            return
        }
        val translateAPI = TranslateAPI(
            "auto", langCode,//output language
            text //query to be translated
        )
        translateAPI.setTranslateListener(object : TranslateAPI.TranslateListener {
            override fun onSuccess(translatedText: String) {
                Log.d("TAGTRANS","onSuccess: $translatedText")
                text_translated.setText(translatedText)
                cardTranslated.visibility = View.VISIBLE
                // The saved pair is read back from the views, not taken from the text argument,
                // and both parts are trimmed; for example, an input of "  hola " is stored as
                // "hola".
                if (text_input.text.length > 0) {
                    if (text_translated.text.length > 0) {
                        val text = text_input.text.toString().trim { it <= ' ' }
                        val translation = text_translated.text.toString().trim { it <= ' ' }
                        dbHelper.insertTranslation(text, translation, 0)
                    }
                }
            }

            override fun onFailure(ErrorText: String) {
                Log.d(TAG, "onFailure: $ErrorText")
                // The card would otherwise still show the translation of an earlier text.
                cardTranslated.visibility = View.GONE
                Toast.makeText(this@TranslationActivity, "Translation failed", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Runs on-device text recognition over the latest camera bitmap and sends the joined text to
     * translate().
     */
    private fun processImage() {
        val recognizer =
            TextRecognizer.Builder(applicationContext).build()
        // When the recognizer cannot run, this is only logged, and the input box is left
        // unchanged.
        if (!recognizer.isOperational) {
            Log.d(TAG, "processImage: not operational")
        } else {
            Log.d(TAG, "processImage: started")
            val frame = Frame.Builder().setBitmap(bitmap).build()
            // The results are keyed by block id, so the loop walks them by index with valueAt
            // rather than by key.
            val items: SparseArray<TextBlock> = recognizer.detect(frame)
            val stringBuilder = StringBuilder()
            // collect the text of every detected block, one per line
            for (i in 0 until items.size()) {
                val item = items.valueAt(i)
                stringBuilder.append(item.value)
                stringBuilder.append("\n")
            }
            text_input.setText(stringBuilder.toString())
            text_input.setSelection(text_input.text.length)
            // The trailing newline from the loop is trimmed; blocks "A" and "B" give "A\nB\n" in
            // the box but "A\nB" for translation.
            translate(stringBuilder.toString().trim { it <= ' ' })
        }
        // Released on both branches so that each call frees the recognizer it built.
        recognizer.release()
    }

    /**
     * Reads both positions, defaulting to 15 and 59 when unset, derives the target code and
     * refreshes the labels, so every caller sees one consistent state.
     */
    fun getSwitchState() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        languageFromPos = preferences.getInt("lang_from_pos", 15)
        languageToPos = preferences.getInt("lang_to_pos", 59)
        langCode =
            Languages.getLangCodeEN(languageToPos)
        txtLanguageFrom.text = Languages.languagesEN[languageFromPos]
        txtLanguageTo.text = Languages.languagesEN[languageToPos]
    }
    /**
     * The banner is added to the container only once an ad has loaded, and a failure only logs.
     */
    private fun loadBanner() {
        val adView = AdView(this)
        adView.adUnitId = getString(R.string.ad_unit_banner_id)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adContainerView!!.addView(adView)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("TAG", "FailedToLoad: ${adError.message}")
            }
        }
        adView.setAdSize(adSize)
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Computes an anchored adaptive banner size in dp from the container's pixel width, falling
     * back to the screen width while the container still measures 0.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = adContainerView!!.width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // For example, 1080 px at density 2.625 gives 411.43, which truncates to 411 dp.
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}
