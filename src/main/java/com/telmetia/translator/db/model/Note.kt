package com.telmetia.translator.db.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "notes")
class Note(var noteTitle: String, var noteText: String, var noteDate: Long) {

    /**
     * Keep 0 before insert so Room assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    /**
     * Marks the note in the list's multi-select; never stored.
     */
    @Ignore
    var isChecked: Boolean = false
}
