/*
 * Room database holding the notes table, reached through the single instance from getInstance and
 * its notesDao.
 */
package com.telmetia.translator.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.telmetia.translator.db.model.Note

@Database(entities = [Note::class], version = 1)
abstract class NotesDB : RoomDatabase() {
    abstract fun notesDao(): NotesDao

    companion object {
        private var instance: NotesDB? = null

        /**
         * Builds the database on the first call only and returns that same instance after.
         */
        fun getInstance(context: Context?): NotesDB? {
            if (instance == null) {
                // allowMainThreadQueries lets DAO calls run on the UI thread. context is read only
                // on this first build.
                instance = Room.databaseBuilder(context!!, NotesDB::class.java, DATABASE_NAME)
                    .allowMainThreadQueries().build()
            }
            return instance
        }

        const val DATABASE_NAME = "notesDb"
    }
}
