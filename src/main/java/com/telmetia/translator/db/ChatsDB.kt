/*
 * Room database holding the Chat table, handed out as a single shared instance that getInstance
 * builds lazily, whose chatsDao runs all chat queries.
 */
package com.telmetia.translator.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.telmetia.translator.db.model.Chat

@Database(entities = [Chat::class], version = 1)
abstract class ChatsDB : RoomDatabase() {
    abstract fun chatsDao(): ChatsDao

    companion object{
        private var instance: ChatsDB? = null
        fun getInstance(context: Context?): ChatsDB? {
            if (instance == null) {
                // Built only on the first call, so the context must be non-null then or the !!
                // throws; later calls ignore the context, and main-thread queries are allowed.
                instance = Room.databaseBuilder(context!!, ChatsDB::class.java, DATABASE_NAME)
                    .allowMainThreadQueries().build()
            }

            return instance
        }

        const val DATABASE_NAME = "chatDb"
    }
}
