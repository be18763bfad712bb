/*
 * Lets the user write a new note or edit a stored one through the notes DAO. onCreate loads the
 * note named by the intent's id extra into the title and text fields, or leaves the fields empty
 * when there are no extras. The save menu item reads both fields and either inserts a new note or
 * updates the loaded one, then closes the screen. The note field is the state that links loading
 * and saving.
 */
package com.telmetia.translator.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.telmetia.translator.R
import com.telmetia.translator.db.NotesDB
import com.telmetia.translator.db.NotesDao
import com.telmetia.translator.db.model.Note
import java.util.Date

class EditNoteActivity : AppCompatActivity() {
    private var inputNoteTitle: EditText? = null
    private var inputNoteText: EditText? = null
    /**
     * Stays null until a lookup finds a stored note; after an insert it holds the new object.
     */
    private var note: Note? = null
    private var dao: NotesDao? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edite_note)
        inputNoteTitle = findViewById(R.id.input_note_title)
        inputNoteText = findViewById(R.id.input_note_text)
        val db: NotesDB? = NotesDB.getInstance(this)
        dao = db?.notesDao()
        if (intent.extras != null) {
            val bundle = intent.extras
            // A bundle without note_id falls back to id 0. Any lookup miss leaves note null, so
            // saving then inserts a new note.
            val noteId = bundle!!.getInt(NOTE_EXTRA_Key, 0)
            note = dao?.getNoteById(noteId)
            inputNoteTitle?.setText(note?.noteTitle)
            inputNoteText?.setText(note?.noteText)
        } else {
            inputNoteTitle?.isFocusable = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edite_note_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Saving does not consume the event, so the base handler's result is still returned.
        if (item.itemId == R.id.save_note) onSaveNote()
        return super.onOptionsItemSelected(item)
    }

    private fun onSaveNote() {
        val title: String = inputNoteTitle!!.text.toString()
        val text: String = inputNoteText!!.text.toString()
        // If either field is empty, nothing is written and the screen stays open.
        if (title.isNotEmpty() && text.isNotEmpty()) {
            // A null note means a new one. Otherwise the loaded object is changed in place and
            // updated, so it keeps its id.
            if (note == null) {
                // The timestamp is milliseconds since the epoch, taken at save time.
                note = Note(title, text, Date().time)
                dao!!.insertNote(note!!)
            } else {
                note!!.noteTitle = title
                note!!.noteText = text
                note!!.noteDate = Date().time
                dao!!.updateNote(note!!)
            }
            finish()
        }
    }

    companion object {
        /**
         * Intent extra key under which callers pass the integer id of the note to edit.
         */
        const val NOTE_EXTRA_Key = "note_id"
    }
}
