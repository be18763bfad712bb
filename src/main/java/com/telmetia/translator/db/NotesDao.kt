/*
 * Room generates the SQL; delete and update find their rows by the Note's id.
 */
package com.telmetia.translator.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.telmetia.translator.db.model.Note

@Dao
interface NotesDao {

    @Insert
    fun insertNote(note: Note)

    @Delete
    fun deleteNote(vararg note: Note)

    @Query("SELECT * FROM notes")
    fun getNotes(): MutableList<Note>

    /**
     * Null when no note has this id.
     */
    @Query("SELECT * FROM notes WHERE id = :noteId")
    fun getNoteById(noteId: Int): Note?

    @Update
    fun updateNote(note: Note)
}
