/*
 * Exercises the favorites and history features under Robolectric, reading results back through the
 * app's DatabaseHelper. The favorites screen is reached the way the app reaches it. The first row
 * of MainActivity's options list is clicked, and the intent that click started is used to build
 * FavoritesActivity. One test stars a fresh translation on TranslationActivity, then checks the
 * favorites row's text, its share intent, its clipboard copy, and a delete dialog that removes the
 * row only on its positive button. Another test binds HistoryAdapter into a bare Activity to flip
 * a star, and the last checks the empty-state hint.
 */
package com.telmetia.translator

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.adapter.HistoryAdapter
import com.telmetia.translator.db.DatabaseHelper
import com.telmetia.translator.ui.FavoritesActivity
import com.telmetia.translator.ui.MainActivity
import com.telmetia.translator.ui.TranslationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    /**
     * The assertions read through this helper what the screens wrote, so it must open the same
     * database the activities use.
     */
    private val db = DatabaseHelper(RuntimeEnvironment.getApplication())

    /**
     * Follows the real navigation rather than building FavoritesActivity directly, so the screen
     * gets whatever extras MainActivity puts on its intent; row 0 of optionsLV is expected to lead
     * here.
     */
    private fun openFavorites(): FavoritesActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val options = main.findViewById<ListView>(R.id.optionsLV)
        // performItemClick needs a row view, and getView(0, null, options) inflates one from the
        // adapter even if the list has not laid out its children.
        options.performItemClick(options.adapter.getView(0, null, options), 0, 0)
        idle()
        // nextStartedActivity removes the intent from the shadow's queue, so calling it again
        // would yield the next one or null.
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(FavoritesActivity::class.java, intent).setup().get()
    }

    /**
     * Taps the row's delete icon, then one button of the newest AlertDialog, and idles so a posted
     * list update lands before counts are read.
     */
    private fun confirmDelete(row: View, button: Int) {
        row.findViewById<View>(R.id.iv_delete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun starredTranslationIsListedSharedCopiedAndDeleted() {
        // Writes list positions that TranslationActivity reads during setup, so this must run
        // before buildActivity.
        storeLanguages(ENGLISH, SPANISH)
        val translation = Robolectric.buildActivity(TranslationActivity::class.java).setup().get()
        translation.translate("Good morning")
        // Stars the translation just made; this is the row the favorites screen must then list.
        translation.window.decorView.click(R.id.favoriteBtn)

        val favorites = openFavorites()
        idle()
        // ll_instruction is the empty-state hint, which is gone once one favorite exists.
        assertEquals(View.GONE, favorites.findViewById<View>(R.id.ll_instruction).visibility)
        val list = favorites.findViewById<RecyclerView>(R.id.recycler_view)
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, which is why
        // idle runs first.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Buenos días", row.findViewById<TextView>(R.id.translation).text)
        row.findViewById<View>(R.id.iv_share).performClick()
        // Share text is the source and the translation joined by one newline; copy puts the same
        // string on the clipboard.
        assertEquals("Good morning\nBuenos días", shadowOf(favorites).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        row.findViewById<View>(R.id.iv_copy).performClick()
        assertEquals("Good morning\nBuenos días", clipboardText())

        // Cancelling keeps the row, so the count stays at 1.
        confirmDelete(row, AlertDialog.BUTTON_NEGATIVE)
        assertEquals(1, list.adapter!!.itemCount)
        confirmDelete(row, AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(db.favTranslations.isEmpty())
        // orEmpty turns a null translation into an empty string, so an absent row and an emptied
        // one both compare equal to "".
        assertEquals("", db.getTranslation("Buenos días").translation.orEmpty())
    }

    @Test
    fun historyListsEveryTranslationAndItsStarFlips() {
        db.insertTranslation("Good morning", "Buenos días", 0)
        db.insertTranslation("Thank you", "Gracias", 1)
        // HistoryAdapter is tested without its screen: a plain Activity hosts a hand-built
        // RecyclerView, which creates no rows until it has a layout manager.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(host)
        list.layoutManager = LinearLayoutManager(host)
        list.adapter = HistoryAdapter(host, db)
        host.setContentView(list)
        idle()
        assertEquals(2, list.adapter!!.itemCount)
        // Fetched again after each click, so the check reads whatever view holder is bound at
        // position 0 after the update.
        fun star() = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.iv_favorite)
        star().performClick()
        idle()
        // Position 0 is expected to hold the "Buenos días" row, and one click sets its stored
        // favorite flag.
        assertTrue(db.getTranslation("Buenos días").isFavorite)
        // createdFromResId shows which drawable the icon was loaded from: ic_star when it is a
        // favorite, ic_star_border when it is not.
        assertEquals(R.drawable.ic_star, shadowOf(star().drawable).createdFromResId)
        star().performClick()
        idle()
        assertFalse(db.getTranslation("Buenos días").isFavorite)
        assertEquals(R.drawable.ic_star_border, shadowOf(star().drawable).createdFromResId)
    }

    @Test
    fun noFavoritesShowsTheInstruction() {
        assertEquals(View.VISIBLE, openFavorites().findViewById<View>(R.id.ll_instruction).visibility)
    }
}
