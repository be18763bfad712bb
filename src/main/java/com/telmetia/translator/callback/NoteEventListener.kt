/*
 * Callback interface for a click and a long click on a Note, which may be null.
 */
package com.telmetia.translator.callback

import com.telmetia.translator.db.model.Note

interface NoteEventListener {
    fun onNoteClick(note: Note?)
    fun onNoteLongClick(note: Note?)
}
