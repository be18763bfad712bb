/*
 * Lets the user get source text from a camera photo, a gallery image, speech matches or typing,
 * translates it into the target language stored in shared preferences, and offers copy, share,
 * speech output and a favorite toggle on the result. An image lands in the bitmap field,
 * processImage runs on-device text recognition on it and writes the recognized text into
 * text_input, and translate sends that text to TranslateAPI. A successful result fills
 * text_translated, shows the result card and is saved through DatabaseHelper, which the favorite
 * button later looks up by the translated text. getSwitchState reads the language positions from
 * preferences into languageFromPos, languageToPos and langCode; it needs bindViews to have run
 * first because it writes the language labels. A banner ad is loaded only after its container has
 * been laid out, because its size depends on the container width.
 */
package com.telmetia.translator.ui

import android.Manifest
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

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
 * Acts as its own TextToSpeech init listener, so onInit is called back some time after the engine
 * is created in onCreate.
 */
class CameraTranslationActivity : AppCompatActivity(), TextToSpeech.OnInitListener {
    private lateinit var dbHelper: DatabaseHelper


    /**
     * When true, the next translate call does nothing and clears the flag, so exactly one request
     * is skipped.
     */
    private var noTranslate = false
    /**
     * Holds the language and region parts of a five-character speech code, for example "en-US"
     * split into "en" and "US".
     */
    private var split_language_arr: Array<String>? = null
    /**
     * Indexes into the Languages arrays. getSwitchState loads them from the "lang_from_pos" and
     * "lang_to_pos" preferences.
     */
    private var languageFromPos = 0
    private var languageToPos = 0
    private lateinit var text_translated: TextView

    private lateinit var picture : ImageView
    private lateinit var btnTakePhoto: ImageView
    private lateinit var btnGalleryPhoto: ImageView
    private lateinit var text_input: AutoFitEditText

    private lateinit var button_translate: ImageView
    private lateinit var btnClear: ImageView
    private lateinit var image_swap: ImageView
    private lateinit var cardTranslated: CardView
    private lateinit var txtLanguageFrom: TextView
    private lateinit var txtLanguageTo: TextView


    private lateinit var btnFavorite: ImageButton
    private lateinit var btnCopy: ImageButton
    private lateinit var btnSpeakTranslated: ImageButton
    private lateinit var btnShare: ImageButton

    @Volatile
    private var activityRunning: Boolean = false
    private lateinit var textToSpeech: TextToSpeech
    private var loc: Locale? = null
    private lateinit var preferences: SharedPreferences
    /**
     * This is the target code passed to TranslateAPI. getSwitchState replaces it in onCreate
     * before any translation can run, and again on every resume.
     */
    private var langCode = "ur"
    /**
     * Hidden on the UI thread when an utterance starts and dismissed in onDestroy.
     */
    private lateinit var process_tts: Dialog
    /**
     * Built inside a try in onCreate. takePicture catches any exception from using it and asks for
     * camera permission again.
     */
    private lateinit var camera: Camera;
    /**
     * Holds the latest camera or gallery image. processImage reads it as its only input.
     */
    private var bitmap: Bitmap? = null
    private var adContainerView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_camera_translation)
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        adContainerView = findViewById<FrameLayout>(R.id.ad_view_container)
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView?.post { loadBanner() }

        // The answer only produces a toast in onRequestPermissionsResult. Nothing else waits for
        // it.
        checkPermission(
           Manifest.permission.CAMERA,
            CAMERA_PERMISSION_CODE
        );

        // bindViews must come before getSwitchState, because getSwitchState sets text on
        // txtLanguageFrom and txtLanguageTo; in the other order those lateinit fields would be
        // read before assignment and throw.
        dbHelper = DatabaseHelper(this)
        bindViews()
        getSwitchState()


        //*************************************Click Listeners********************************************//

        //Custom Dialog
        process_tts = Dialog(this)
        // onInit's progress listener hides this dialog when speech starts.
        process_tts.setContentView(R.layout.dialog_processing_tts)
        process_tts.setTitle(getString(R.string.process_tts))

        //Text to Speech
        textToSpeech = TextToSpeech(this, this)


        text_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Every edit toggles the buttons: non-empty input shows translate and clear, empty
                // input brings back the photo button.
                changeUi(charSequence.length)

            }

            override fun afterTextChanged(editable: Editable) {}
        })


        try{
            // The file name includes the current time, so each build of the activity writes a new
            // image name. Compression 75 and height 1000 are passed to the camera library as
            // given.
            camera = Camera.Builder()
                .resetToCorrectOrientation(true)// it will rotate the camera bitmap to the correct orientation from meta data
                .setTakePhotoRequestCode(1)
                .setDirectory("pics")
                .setName("img_" + System.currentTimeMillis())
                .setImageFormat("jpeg")
                .setCompression(75)
                .setImageHeight(1000)// it will try to achieve this height as close as possible maintaining the aspect ratio;
                .build(this)
        }catch (e: Exception){
            e.printStackTrace()
        }


        btnTakePhoto.setOnClickListener{
            // The picture is taken only after the user confirms the support dialog.
            showSupportDialog()
        }

        //Copy Translated Text
        btnCopy.setOnClickListener(View.OnClickListener {
            // An empty result shows an error on the view instead of putting an empty clip on the
            // clipboard.
            if (text_translated.getText().toString() == "") {
                text_translated.setError("Nothing to copy")
            } else {
                val clipboardManager =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText(
                    "chat",
                    text_translated.getText().toString()
                )
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(this@CameraTranslationActivity, "copied to clipboard", Toast.LENGTH_SHORT)
                    .show()
            }
        })

        btnFavorite.setOnClickListener {
            // Finds the stored row by the trimmed translated text and flips its favorite flag: 1
            // becomes 0 with an empty star, otherwise the flag becomes 1 with a filled star. The
            // row comes from the insert in translate's onSuccess.
            if(dbHelper.getTranslation(text_translated.text.toString().trim { it <= ' ' }).isFavorite) {
                dbHelper.updateTranslation(dbHelper.getTranslation(text_translated.text.toString()
                    .trim { it <= ' ' }).id,0)
                btnFavorite.setImageResource(R.drawable.ic_star_border)
            } else {
                dbHelper.updateTranslation(dbHelper.getTranslation(text_translated.text.toString()
                    .trim { it <= ' ' }).id,1)
                btnFavorite.setImageResource(R.drawable.ic_star)
            }
        }


        btnShare.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                val text = text_translated.text.toString().trim { it <= ' ' }
                // The shared text starts with two blank lines before the translation.
                intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + text)
                startActivity(intent)
            }
        })

        btnGalleryPhoto.setOnClickListener {
            // The picked image comes back in onActivityResult under REQ_CODE_GALLERY_PHOTO.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_CODE_GALLERY_PHOTO)
        }

        btnSpeakTranslated.setOnClickListener(View.OnClickListener {
            /*Get The String Value of language to set proper local*/
            if (Languages.langCodesTTS[languageToPos].length == 5) {
                split_language_arr = Languages.langCodesTTS[languageToPos].split("-").toTypedArray()
                loc = Locale(split_language_arr?.get(0), split_language_arr?.get(1))
            } else {
                loc = Locale(Languages.langCodesTTS[languageToPos])
            }
            if (text_translated.getText().toString() == "") {
                text_translated.setError("Nothing to speak")
            } else {
                // The language is set again before each utterance because onInit set it to the
                // source language. QUEUE_FLUSH drops any speech still playing.
                textToSpeech.setLanguage(loc)
                textToSpeech.speak(text_translated.getText().toString(), TextToSpeech.QUEUE_FLUSH, null)


            }
        })

        //swap language button
        image_swap.setOnClickListener {
            // Both old values are read before apply, so the positions really swap. The defaults 59
            // and 15 are getSwitchState's defaults crossed over, so a never-saved pair swaps
            // correctly too.
            val editor = preferences.edit()
            editor.putInt("lang_from_pos", preferences.getInt("lang_to_pos", 59))
            editor.putInt("lang_to_pos", preferences.getInt("lang_from_pos", 15))
            editor.apply()
            // Reloads the swapped positions and labels. The old result then becomes the new input
            // and is translated into the new target language.
            getSwitchState()
            if (text_translated.getText().length > 0) {
                text_input.setText(text_translated.getText().toString())
                translate(text_input.getText().toString().trim { it <= ' ' })
            }
        }


        //perform translate function on the clicked input_text
        button_translate.setOnClickListener {
            try {
                //hide virtual keyboard
                val inputMethodManager =
                    this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus!! throws when no view has focus. The catch swallows that, so
                // translation still runs.
                inputMethodManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
            } catch (ignored: Exception) {
            }
            translate(text_input.getText().toString().trim { it <= ' ' })
        }

        btnClear.setOnClickListener {
            if (text_input.getText().length > 0) {
                // Clearing fires the text watcher with length 0, which hides the translate and
                // clear buttons again.
                text_input.setText("")

            }
        }
        //******************************************************************************************//

        //on click text_from language name
        txtLanguageFrom.setOnClickListener { v: View? -> startLanguagesActivity("from") }

        //on click text_to language name
        txtLanguageTo.setOnClickListener { v: View? -> startLanguagesActivity("to") }


        findViewById<View>(R.id.btn_back)
            .setOnClickListener { view: View? -> finish() }
    }

    /**
     * The dialog cannot be cancelled, so the ok button is the only way to close it, and that
     * button always tries to take a picture first.
     */
    private fun showSupportDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.support_dialog)
        val ok = dialog.findViewById<View>(R.id.ok)
        ok.setOnClickListener {
            takePicture()
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun changeUi(length: Int) {
        if (length>0){
            btnTakePhoto.visibility = View.GONE
            button_translate.visibility =View.VISIBLE
            btnClear.visibility = View.VISIBLE
        }
        else{
            btnTakePhoto.visibility = View.VISIBLE
            button_translate.visibility =View.GONE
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
        text_input = findViewById(R.id.text_input)
        text_translated = findViewById(R.id.text_translated)
        cardTranslated = findViewById(R.id.card_translated)

        // Lets a long translation scroll inside its TextView.
        text_translated.setMovementMethod(ScrollingMovementMethod())

        txtLanguageFrom = findViewById(R.id.txt_language_from)
        txtLanguageTo = findViewById(R.id.txt_language_to)
        btnTakePhoto = findViewById(R.id.btn_take_photo)
        btnGalleryPhoto = findViewById(R.id.btn_gallery_photo)
    }

    //start languages activity
    private fun startLanguagesActivity(type: String) {
        val intent = Intent(this, LanguagesActivity::class.java)
        intent.putExtra("translate_type", type)
        startActivity(intent)
    }
    //******************************************************************************************//

    /**
     * Handling response for Speech input and photo capture
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Shows the speech matches in a list. Picking one fills the input, translates the
            // trimmed text, closes the dialog and moves the cursor to the end.
            REQ_CODE_SPEECH_INPUT -> {
                if (resultCode == RESULT_OK && null != data) {
                    val dialog_list = Dialog(this)
                    dialog_list.setContentView(R.layout.dialog_matches_frag)
                    dialog_list.setTitle(getString(R.string.select_matching_text))
                    val list = dialog_list.findViewById<ListView>(R.id.list)
                    val matchesText = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    val adapter: ArrayAdapter<String> =
                        ArrayAdapter(this, android.R.layout.simple_list_item_1, matchesText!!)
                    list.adapter = adapter
                    list.onItemClickListener = OnItemClickListener { parent, view, position, id ->
                        text_input.setText(matchesText!![position])
                        translate(matchesText!![position].trim { it <= ' ' })
                        dialog_list.dismiss()
                        text_input.setSelection(text_input.getText().length)
                    }
                    dialog_list.show()
                }
            }
            REQ_CODE_GALLERY_PHOTO -> if (resultCode == RESULT_OK && data?.data != null) {
                // use closes the stream after decoding. A null stream leaves bitmap null.
                bitmap = contentResolver.openInputStream(data.data!!)?.use { BitmapFactory.decodeStream(it) }
                picture.setImageBitmap(bitmap)
                processImage()
            }
        }

        // This is checked separately from the when, so the camera result is handled whatever that
        // block matched. getCameraBitmap returning null means no picture is available, and the
        // user sees a toast.
        if (requestCode == Camera.REQUEST_TAKE_PHOTO){
            //getting bitmap of the image
            bitmap = camera.getCameraBitmap()
            if (bitmap != null) {
                picture.setImageBitmap(bitmap)
                processImage()
            }
            else Toast.makeText(this, "Picture not taken!", Toast.LENGTH_SHORT).show()
        }
    }

    public override fun onResume() {
        // Reloads the language choice on every return, including after LanguagesActivity.
        getSwitchState()
        super.onResume()
    }

    override fun onInit(status: Int) {
        Log.e("Inside----->", "onInit")
        if (status == TextToSpeech.SUCCESS) {
            // Starts the engine with the source-language code as a single Locale argument, with no
            // region split. Only the two failure results are logged.
            var result = textToSpeech.setLanguage(Locale(Languages.langCodesTTS[languageFromPos]))
            when (result) {
                TextToSpeech.LANG_NOT_SUPPORTED -> Log.d(
                    "msg",
                    getString(R.string.language_not_supported)
                )
                TextToSpeech.LANG_MISSING_DATA -> Log.d(
                    "msg",
                    getString(R.string.language_pack_missing)
                )
            }
            textToSpeech.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    Log.e("Inside", "OnStart")
                    // Progress callbacks come on a TTS thread, so the dialog is hidden through
                    // runOnUiThread.
                    runOnUiThread { process_tts.hide() }
                }

                override fun onDone(utteranceId: String) {}
                override fun onError(utteranceId: String) {}
            })
        } else {
            Log.e(LOG_TAG, "TTS Initilization Failed")
        }
    }

    /**
     * Stop any ongoing speech
     */
    override fun onPause() {
        if (textToSpeech != null) {
            textToSpeech.stop()
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (textToSpeech != null) {
            // stop ends any current utterance and shutdown releases the engine. After this the
            // instance cannot speak.
            textToSpeech.stop()
            textToSpeech.shutdown()
        }
        activityRunning = false
        // The dialog is dismissed before super.onDestroy so it does not outlive its window.
        process_tts.dismiss()
        camera.deleteImage()

        super.onDestroy()
    }

    /**
     * Translate Function
     */

    private fun translate(input_text: String) {
        if (noTranslate){
            noTranslate = false
            return
        }
        // The source is always "auto", so the chosen source language only affects labels and the
        // initial speech language, while langCode picks the target.
        val mTranslateAPI = TranslateAPI(
            "auto",
            langCode,
            input_text
        )
        mTranslateAPI.setTranslateListener(object : TranslateAPI.TranslateListener {
            override fun onSuccess(translatedText: String) {
                Log.d("TAGTR", "onSuccess: $translatedText")
                text_translated.setText(translatedText)
                cardTranslated.visibility =View.VISIBLE
                // Saves the current input box text and the result with favorite flag 0, only when
                // both are non-empty. The favorite button depends on this row.
                if (text_input.getText().length > 0 && text_translated.getText().length > 0) {
                    dbHelper.insertTranslation(text_input.getText().toString().trim { it <= ' ' }, text_translated.text.toString().trim { it <=' ' }, 0)
                }
            }

            override fun onFailure(ErrorText: String) {
                Log.d(TAG, "onFailure: $ErrorText")
                // The card would otherwise still show the translation of an earlier text.
                cardTranslated.visibility = View.GONE
                Toast.makeText(this@CameraTranslationActivity, "Translation failed", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun processImage() {
        // A new recognizer is built for each image and released at the end, whether or not it was
        // operational.
        val recognizer: TextRecognizer = TextRecognizer.Builder(applicationContext).build()

        if(recognizer.isOperational) {
            Log.d(TAG, "processImage: started")
            val frame: Frame = Frame.Builder().setBitmap(bitmap).build()
            val items: SparseArray<TextBlock> = recognizer.detect(frame)
            val stringBuilder = StringBuilder()
            // Blocks are joined in SparseArray order, each followed by a newline. For example,
            // "Hello" and "World" give "Hello\nWorld\n". The input box keeps the trailing newline
            // and translate gets "Hello\nWorld". With zero blocks the range is empty, so the input
            // is cleared and an empty string is sent.
            for(i in 0..(items.size() -1)) {
                val item: TextBlock = items.valueAt(i)
                stringBuilder.append(item.value)
                stringBuilder.append("\n")
            }
            text_input.setText(stringBuilder.toString())
            text_input.setSelection(
                text_input.getText().length
            )
            translate(stringBuilder.toString().trim { it <=' '})
        } else {
            Log.d(TAG, "processImage: not operational")
        }
        recognizer.release()
    }

    /**
     * updates the view
     */

    fun getSwitchState() {
        // The preferences are fetched again on every call, so the swap listener and onResume both
        // see the latest values. Defaults are 15 for the source and 59 for the target.
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        languageFromPos = preferences.getInt("lang_from_pos", 15)
        languageToPos = preferences.getInt("lang_to_pos", 59)
        // The target code comes from Languages.getLangCodeEN at the target position. The labels
        // come from languagesEN at the same positions.
        langCode = Languages.getLangCodeEN(languageToPos)
        txtLanguageFrom.setText(Languages.languagesEN[languageFromPos])
        txtLanguageTo.setText(Languages.languagesEN[languageToPos])

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera request code is handled. The first grant result decides which toast is
        // shown.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.size > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED
            ) {
                Toast.makeText(this, "Camera Permission Granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Requests the permission if it has not been granted yet.
    fun checkPermission(permission: String, requestCode: Int) {
        // If the permission is already granted, a toast is shown on every call, which includes
        // every onCreate.
        if (ContextCompat.checkSelfPermission(
                this,
                permission) == PackageManager.PERMISSION_DENIED
        ) {

            // Requesting the permission
            ActivityCompat.requestPermissions(this,
                arrayOf(permission),
                requestCode)
        } else {
            Toast.makeText(this,
                "Permission already granted",
                Toast.LENGTH_SHORT)
                .show()

        }
    }

    private fun takePicture(){
        try {
            camera.takePicture();
        }catch (e: Exception){
            checkPermission(Manifest.permission.CAMERA,CAMERA_PERMISSION_CODE);
            e.printStackTrace()
        }
    }

    /**
     * REQ_CODE_SPEECH_INPUT and CAMERA_PERMISSION_CODE share the value 1, but one is used in
     * onActivityResult and the other in onRequestPermissionsResult.
     */
    companion object {
        val LOG_TAG = CameraTranslationActivity::class.java.name
        private val REQ_CODE_SPEECH_INPUT = 1

        //camera
        private val CAMERA_PERMISSION_CODE = 1
        private val STORAGE_PERMISSION_CODE = 2
        private val REQ_CODE_GALLERY_PHOTO = 3

        private val TAG = "OCR"


    }

    /**
     * The view joins the container only in onAdLoaded, so a failed load leaves the container empty
     * and only logs the error.
     */
    private fun loadBanner() {
        val adView = AdView(this)
        adView.adUnitId = getString(R.string.ad_unit_banner_id)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adContainerView!!.addView(adView)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.e("TAG", "FailedToLoad: " + loadAdError.message)
            }
        }
        // The size has to be set before loadAd. It reads the container width, which is why
        // onCreate posts this call until after layout.
        adView.adSize = adSize
        adView.loadAd(AdRequest.Builder().build())
    }


    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density: Float = outMetrics.density
            var adWidthPixels: Float = adContainerView!!.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // Converts the container width from pixels to dp, because the adaptive banner API
            // takes dp. For example, 1080 px at density 2.75 gives 392 dp, truncated toward zero.
            val adWidth = (adWidthPixels / density).toInt()
            // The SDK picks the banner height for the current orientation from this dp width.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}
