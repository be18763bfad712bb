/*
 * Drives the notepad, with NotesActivity listing notes through the NotesDB DAO and
 * EditNoteActivity creating or changing one via its save_note menu item. Notes is opened from
 * MainActivity's btn_notpad button. Editors are built from the intents the list screen fires, so
 * the tests follow the app's own hand-offs between screens. The tests cover saving and editing a
 * note and refusing blank fields. They also cover multi-select with its counter, delete and share,
 * and a swipe that deletes only after a confirmation dialog.
 */
package com.telmetia.translator

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.db.NotesDB
import com.telmetia.translator.db.model.Note
import com.telmetia.translator.ui.EditNoteActivity
import com.telmetia.translator.ui.NotesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    /**
     * The !! makes a null instance fail when the test class is constructed instead of later.
     */
    private val dao = NotesDB.getInstance(RuntimeEnvironment.getApplication())!!.notesDao()

    @Before
    fun noNotes() = dao.getNotes().forEach { dao.deleteNote(it) }

    private fun openNotes() = openFromMain(R.id.btn_notpad, NotesActivity::class.java)

    /**
     * Builds the editor from intent, fills both fields and saves through the menu; callers read
     * isFinishing to tell whether the save went through.
     */
    private fun edit(intent: Intent, title: String, text: String): EditNoteActivity {
        val edit = Robolectric.buildActivity(EditNoteActivity::class.java, intent).setup().get()
        edit.findViewById<EditText>(R.id.input_note_title).setText(title)
        edit.findViewById<EditText>(R.id.input_note_text).setText(text)
        shadowOf(edit).clickMenuItem(R.id.save_note)
        return edit
    }

    /**
     * Idles first so pending list updates are bound; !! fails the test if the position has no
     * laid-out row.
     */
    private fun NotesActivity.row(position: Int): View {
        idle()
        return findViewById<RecyclerView>(R.id.rv_notes).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun newNoteIsSavedListedAndEdited() {
        val notes = openNotes()
        // The add button only starts EditNoteActivity, and the test builds that activity itself
        // from the captured intent.
        notes.get().findViewById<View>(R.id.fab_add_note).performClick()
        assertTrue(edit(shadowOf(notes.get()).nextStartedActivity, "Shopping", "Milk").isFinishing)
        // The list is expected to refresh on resume; without this cycle the note saved in the
        // other activity would not be shown.
        notes.pause().resume()
        assertEquals("Shopping", notes.get().row(0).findViewById<TextView>(R.id.note_title).text)
        // Exactly one child is expected in the ad container once the screen has loaded.
        assertEquals(1, notes.get().findViewById<FrameLayout>(R.id.ad_view_container).childCount)

        // Tapping a row opens the editor for that note. The same intent is used twice: once to
        // check the loaded text, once to save an edit.
        notes.get().row(0).performClick()
        val opened = shadowOf(notes.get()).nextStartedActivity
        val editing = Robolectric.buildActivity(EditNoteActivity::class.java, opened).setup().get()
        assertEquals("Milk", editing.findViewById<EditText>(R.id.input_note_text).text.toString())
        edit(opened, "Shopping", "Milk and bread")
        // A single note holding the new text shows that the edit updated the existing row instead
        // of inserting a second one.
        assertEquals(listOf("Milk and bread"), dao.getNotes().map { it.noteText })
    }

    @Test
    fun emptyTitleOrTextSavesNothing() {
        // An empty Intent carries no note, so these are new-note saves, and a blank title or text
        // keeps the editor open.
        assertFalse(edit(Intent(), "", "Milk").isFinishing)
        assertFalse(edit(Intent(), "Shopping", "").isFinishing)
        assertTrue(dao.getNotes().isEmpty())
    }

    @Test
    fun multiSelectCountsDeletesAndShares() {
        // The later deletion of rows 0 and 1 leaving only "Three" relies on "One" and "Two"
        // holding those positions.
        listOf("One", "Two", "Three").forEach { dao.insertNote(Note(it, "text", 0L)) }
        val notes = openNotes().get()
        // A long click starts selection with this row; the counter reads selected/total, here 1/3,
        // then 2/3 after a plain click on a second row.
        notes.row(0).performLongClick()
        idle()
        assertTrue(notes.viewsWithText("1/3").isNotEmpty())
        notes.row(1).performClick()
        idle()
        assertTrue(notes.viewsWithText("2/3").isNotEmpty())
        // Finds the action by its label; [0] takes the first match on the window.
        notes.viewsWithText("Delete")[0].performClick()
        idle()
        assertEquals(listOf("Three"), dao.getNotes().map { it.noteTitle })

        // The remaining note is selected alone to test share, whose text starts with the title, a
        // blank line, then the note text.
        notes.row(0).performLongClick()
        idle()
        notes.viewsWithText("Share")[0].performClick()
        assertTrue(shadowOf(notes).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Three\n\ntext"))
    }

    @Test
    fun swipeAsksThenDeletes() {
        dao.insertNote(Note("One", "text", 0L))
        val notes = openNotes().get()
        val row = notes.row(0)
        val list = notes.findViewById<RecyclerView>(R.id.rv_notes)
        // Touch y is the vertical centre of row 0 in list coordinates, so the gesture lands on
        // that row.
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        // Every event shares downTime start while eventTime advances, so the moves read as one
        // continuous drag.
        fun touch(action: Int, x: Float, at: Long) = list.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f, 0)
        // Ten moves of 30 px carry x from 10 to 310 over 100 ms, a 300 px rightward swipe.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 10f + step * 30, step * 10L)
        touch(MotionEvent.ACTION_UP, 310f, 110)
        // The swipe only asks for confirmation; nothing is deleted until the dialog's positive
        // button is pressed.
        idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(dao.getNotes().isEmpty())
        // With the last note gone, the empty-list view shows.
        assertEquals(View.VISIBLE, notes.findViewById<View>(R.id.empty_notes_view).visibility)
    }
}
