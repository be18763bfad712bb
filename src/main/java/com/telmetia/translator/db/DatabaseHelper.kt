/*
 * Wraps a SQLiteOpenHelper whose first open runs both CREATE_TABLE statements, then offers insert,
 * read, update and delete calls on the two tables. Every read goes through a query whose cursor is
 * closed by use. Translation reads share readTranslations and toTranslation, which map each cursor
 * row to a Translation by column name. Writes take writableDatabase on each call and reads take
 * readableDatabase, so callers need no open or close step.
 */
package com.telmetia.translator.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.telmetia.translator.db.model.ChatMessage
import com.telmetia.translator.db.model.Translation

/**
 * The app's one SQLite database: the translation history with its favourite flags, and the saved
 * conversation messages.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database does not exist yet.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(Translation.CREATE_TABLE)
        db.execSQL(ChatMessage.CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * favorite is stored as given; favTranslations counts any non-zero value as a favourite.
     */
    fun insertTranslation(text: String, translation: String, favorite: Int) {
        val values = ContentValues()
        values.put(Translation.COLUMN_TEXT, text)
        values.put(Translation.COLUMN_TRANSLATION, translation)
        values.put(Translation.COLUMN_FAVORITE, favorite)
        writableDatabase.insert(Translation.TABLE_NAME, null, values)
    }

    /**
     * The newest stored row whose translation is translatedText; an empty Translation (id 0, not
     * a favourite) when there is none.
     */
    fun getTranslation(translatedText: String): Translation =
        readTranslations("${Translation.COLUMN_TRANSLATION} = ?", arrayOf(translatedText), "${Translation.COLUMN_ID} DESC")
            .firstOrNull() ?: Translation()

    /**
     * Changes only the favourite flag of the row with this id; an unknown id updates no rows.
     */
    fun updateTranslation(id: Int, favorite: Int) {
        val values = ContentValues()
        values.put(Translation.COLUMN_FAVORITE, favorite)
        writableDatabase.update(Translation.TABLE_NAME, values, "${Translation.COLUMN_ID} = ?", arrayOf(id.toString()))
    }

    /**
     * Every row whose favourite value is not 0, in ascending id order.
     */
    val favTranslations: List<Translation>
        get() = readTranslations("${Translation.COLUMN_FAVORITE} != 0", null, Translation.COLUMN_ID)

    val allTranslations: List<Translation>
        get() = readTranslations(null, null, Translation.COLUMN_ID)

    /**
     * An id with no row deletes nothing and raises no error.
     */
    fun deleteTranslation(id: Int) {
        writableDatabase.delete(Translation.TABLE_NAME, "${Translation.COLUMN_ID} = ?", arrayOf(id.toString()))
    }

    /**
     * type holds the side as ConversationActivity writes it, "left" or "right", and
     * allConversations hands it back through setType.
     */
    fun insertChatMessage(type: String, message: String, translation: String, languageCode: String) {
        val values = ContentValues()
        values.put(ChatMessage.COLUMN_TYPE, type)
        values.put(ChatMessage.COLUMN_MESSAGE, message)
        values.put(ChatMessage.COLUMN_TRANSLATION, translation)
        values.put(ChatMessage.COLUMN_LANGUAGE_CODE, languageCode)
        writableDatabase.insert(ChatMessage.TABLE_NAME, null, values)
    }

    /** The saved conversation messages in the order they were stored. */
    val allConversations: List<ChatMessage>
        get() = readableDatabase.query(ChatMessage.TABLE_NAME, null, null, null, null, null, ChatMessage.COLUMN_ID).use {
            val messages = ArrayList<ChatMessage>()
            while (it.moveToNext()) {
                val message = ChatMessage()
                // getColumnIndexOrThrow throws if the column is missing, rather than reading index
                // -1.
                message.id = it.getInt(it.getColumnIndexOrThrow(ChatMessage.COLUMN_ID))
                message.setType(it.getString(it.getColumnIndexOrThrow(ChatMessage.COLUMN_TYPE)))
                message.message = it.getString(it.getColumnIndexOrThrow(ChatMessage.COLUMN_MESSAGE))
                message.translation = it.getString(it.getColumnIndexOrThrow(ChatMessage.COLUMN_TRANSLATION))
                message.languageCode = it.getString(it.getColumnIndexOrThrow(ChatMessage.COLUMN_LANGUAGE_CODE))
                messages.add(message)
            }
            messages
        }

    /**
     * Deletes every message row and leaves translations untouched.
     */
    fun clearConversations() {
        writableDatabase.delete(ChatMessage.TABLE_NAME, null, null)
    }

    /**
     * A null selection reads all rows, and args fill its ? marks in order. For example,
     * getTranslation passes "translation = ?" with ["Hola"] and id DESC, so if rows 3 and 7 both
     * match, row 7 comes first.
     */
    private fun readTranslations(selection: String?, args: Array<String>?, orderBy: String): List<Translation> =
        readableDatabase.query(Translation.TABLE_NAME, null, selection, args, null, null, orderBy).use {
            val translations = ArrayList<Translation>()
            while (it.moveToNext()) translations.add(toTranslation(it))
            translations
        }

    private fun toTranslation(cursor: Cursor): Translation {
        val translation = Translation()
        translation.id = cursor.getInt(cursor.getColumnIndexOrThrow(Translation.COLUMN_ID))
        translation.text = cursor.getString(cursor.getColumnIndexOrThrow(Translation.COLUMN_TEXT))
        translation.translation = cursor.getString(cursor.getColumnIndexOrThrow(Translation.COLUMN_TRANSLATION))
        translation.setFavorite(cursor.getInt(cursor.getColumnIndexOrThrow(Translation.COLUMN_FAVORITE)))
        return translation
    }

    companion object {
        private const val DATABASE_NAME = "translator_db"
        private const val DATABASE_VERSION = 1
    }
}
