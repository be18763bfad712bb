package com.telmetia.translator

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.db.NotesDB
import com.telmetia.translator.db.model.Note
import com.telmetia.translator.ui.EditNoteActivity
import com.telmetia.translator.ui.MainActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    private val dao = NotesDB.getInstance(RuntimeEnvironment.getApplication())!!.notesDao()

    @Before
    fun noNotes() = dao.getNotes().forEach { dao.deleteNote(it) }

    private fun openNotes(): ActivityController<NotesActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.window.decorView.click(R.id.btn_notpad)
        idle()
        return Robolectric.buildActivity(NotesActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    private fun edit(intent: Intent, title: String, text: String): EditNoteActivity {
        val edit = Robolectric.buildActivity(EditNoteActivity::class.java, intent).setup().get()
        edit.findViewById<EditText>(R.id.input_note_title).setText(title)
        edit.findViewById<EditText>(R.id.input_note_text).setText(text)
        shadowOf(edit).clickMenuItem(R.id.save_note)
        return edit
    }

    private fun NotesActivity.row(position: Int): View {
        idle()
        return findViewById<RecyclerView>(R.id.rv_notes).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun NotesActivity.shows(text: String) =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    @Test
    fun newNoteIsSavedListedAndEdited() {
        val notes = openNotes()
        notes.get().findViewById<View>(R.id.fab_add_note).performClick()
        assertTrue(edit(shadowOf(notes.get()).nextStartedActivity, "Shopping", "Milk").isFinishing)
        notes.pause().resume()
        assertEquals("Shopping", notes.get().row(0).findViewById<TextView>(R.id.note_title).text)

        notes.get().row(0).performClick()
        val opened = shadowOf(notes.get()).nextStartedActivity
        val editing = Robolectric.buildActivity(EditNoteActivity::class.java, opened).setup().get()
        assertEquals("Milk", editing.findViewById<EditText>(R.id.input_note_text).text.toString())
        edit(opened, "Shopping", "Milk and bread")
        assertEquals(listOf("Milk and bread"), dao.getNotes().map { it.noteText })
    }

    @Test
    fun emptyTitleOrTextSavesNothing() {
        assertFalse(edit(Intent(), "", "Milk").isFinishing)
        assertFalse(edit(Intent(), "Shopping", "").isFinishing)
        assertTrue(dao.getNotes().isEmpty())
    }

    @Test
    fun multiSelectCountsDeletesAndShares() {
        listOf("One", "Two", "Three").forEach { dao.insertNote(Note(it, "text", 0L)) }
        val notes = openNotes().get()
        notes.row(0).performLongClick()
        idle()
        assertTrue(notes.shows("1/3"))
        notes.row(1).performClick()
        idle()
        assertTrue(notes.shows("2/3"))
        val delete = ArrayList<View>().also { notes.window.decorView.findViewsWithText(it, "Delete", View.FIND_VIEWS_WITH_TEXT) }
        delete[0].performClick()
        idle()
        assertEquals(listOf("Three"), dao.getNotes().map { it.noteTitle })

        notes.row(0).performLongClick()
        idle()
        val share = ArrayList<View>().also { notes.window.decorView.findViewsWithText(it, "Share", View.FIND_VIEWS_WITH_TEXT) }
        share[0].performClick()
        assertTrue(shadowOf(notes).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Three\n\ntext"))
    }

    @Test
    fun swipeAsksThenDeletes() {
        dao.insertNote(Note("One", "text", 0L))
        val notes = openNotes().get()
        val row = notes.row(0)
        val list = notes.findViewById<RecyclerView>(R.id.rv_notes)
        val y = row.top + row.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, at: Long) = list.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 10f + step * 30, step * 10L)
        touch(MotionEvent.ACTION_UP, 310f, 110)
        idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(dao.getNotes().isEmpty())
        assertEquals(View.VISIBLE, notes.findViewById<View>(R.id.empty_notes_view).visibility)
    }
}
