/*
 * Plain holder for a chat message, with SQL column names and a CREATE TABLE statement for a
 * chat_message table built by string concatenation. The type is stored as text and read back only
 * through left.
 */
package com.telmetia.translator.db.model

class ChatMessage {
    var id = 0
    private var type: String? = null
    var message: String? = null
    var translation: String? = null
    var languageCode: String? = null
    fun setType(type: String?) {
        this.type = type
    }

    /**
     * True only when type is exactly "left"; null or any other text gives false.
     */
    val left: Boolean
        get() = type == "left"

    companion object {
        const val TABLE_NAME = "chat_message"
        const val COLUMN_ID = "id"
        const val COLUMN_TYPE = "type"
        const val COLUMN_MESSAGE = "message"
        const val COLUMN_TRANSLATION = "translation"
        const val COLUMN_LANGUAGE_CODE = "language_code"

        /**
         * Concatenates to "CREATE TABLE chat_message(id INTEGER PRIMARY KEY AUTOINCREMENT,type
         * TEXT,message TEXT,translation TEXT,language_code TEXT)".
         */
        const val CREATE_TABLE = ("CREATE TABLE "
                + TABLE_NAME
                + "("
                + COLUMN_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_TYPE
                + " TEXT,"
                + COLUMN_MESSAGE
                + " TEXT,"
                + COLUMN_TRANSLATION
                + " TEXT,"
                + COLUMN_LANGUAGE_CODE
                + " TEXT"
                + ")")
    }
}
