/*
 * Robolectric tests of the camera translation screen that stand in for the camera and the gallery.
 * Each test writes a rendered text image where the screen expects the picture and returns the
 * activity result. It then checks the recognized text and its translation. start grants the camera
 * permission and stores the languages before the screen is built.
 */
package com.telmetia.translator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.telmetia.translator.ui.CameraTranslationActivity
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CameraTranslationTest {
    /**
     * target is a Languages position, SPANISH unless a test picks another.
     */
    private fun start(target: Int = SPANISH): CameraTranslationActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        storeLanguages(ENGLISH, target)
        return Robolectric.buildActivity(CameraTranslationActivity::class.java).setup().get()
    }

    /** Black text on white, two lines, as a photo of a sign would read. */
    private fun writeTextImage(file: File) {
        val image = BufferedImage(700, 220, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, 700, 220)
        g.color = Color.BLACK
        // 48-point text on a 700 by 220 white image, with baselines at 90 and 170, puts each
        // phrase on its own line.
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 48)
        g.drawString("Good morning", 40, 90)
        g.drawString("Thank you", 40, 170)
        ImageIO.write(image, "png", file)
    }

    private fun takePhoto(screen: Activity): Intent {
        screen.window.decorView.click(R.id.btn_take_photo)
        // The screen asks first in a dialog; ok lets the capture intent start.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        // The capture is started for a result, so the test reads it and later hands back a result
        // for this same intent.
        val capture = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        return capture
    }

    private fun assertReadAndTranslated(screen: Activity) {
        // Each recognized line ends with a newline, while the translation has none after its last
        // line.
        assertEquals("Good morning\nThank you\n", screen.findViewById<TextView>(R.id.text_input).text.toString())
        // The translation arrives later, so the check waits for it instead of asserting once.
        waitUntil { screen.findViewById<TextView>(R.id.text_translated).text.toString() == "Buenos días\nGracias" }
    }

    @Test
    fun photoTextIsReadAndTranslated() {
        val screen = start()
        val capture = takePhoto(screen)
        // The image is written to the file the screen named in EXTRA_OUTPUT. The result carries no
        // data, so the screen must read that file.
        writeTextImage(File(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null)
        assertReadAndTranslated(screen)
    }

    @Test
    fun translationIsSpokenInTheTargetLanguage() {
        // Esperanto's speech code is the bare "eo", with no country.
        val screen = start(target = 16)
        // The translated text is set directly, so no photo or network is needed.
        screen.findViewById<TextView>(R.id.text_translated).text = "Bonan matenon"
        screen.window.decorView.click(R.id.speakTranslatedBtn)
        assertEquals("Bonan matenon", lastSpoken())
        assertEquals("eo", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).currentLanguage.language)
    }

    @Test
    fun noPhotoWrittenSaysSo() {
        val screen = start()
        // A cancelled capture leaves no image, and the screen shows this toast.
        shadowOf(screen).receiveResult(takePhoto(screen), Activity.RESULT_CANCELED, null)
        assertEquals("Picture not taken!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutPermissionTheCameraIsAskedFor() {
        // Unlike start, no permission is granted here.
        val screen = Robolectric.buildActivity(CameraTranslationActivity::class.java).setup().get()
        assertTrue(Manifest.permission.CAMERA in shadowOf(screen).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun galleryImageIsReadTheSameWay() {
        val screen = start()
        screen.window.decorView.click(R.id.btn_gallery_photo)
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        val file = File(screen.cacheDir, "picked.png")
        writeTextImage(file)
        // The picked image comes back as the result's data uri, not as a file the screen named.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertReadAndTranslated(screen)
    }
}
