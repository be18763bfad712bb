/*
 * Plain holder for a translation, with SQL names for a translation table. The favorite flag is
 * kept as an integer, matching its INTEGER column, and read back as a Boolean.
 */
package com.telmetia.translator.db.model

class Translation { private var favorite = 0
    var id = 0
    var text: String? =
        null
    var translation: String? = null

    /**
     * Any non-zero value counts as favorite, so 1, 2 and -1 all read as true.
     */
    val isFavorite: Boolean
        get() = favorite != 0

    fun setFavorite(favorite: Int) {
        this.favorite = favorite
    }

    companion object {
        const val TABLE_NAME = "translation"
        const val COLUMN_ID = "id"
        const val COLUMN_TEXT = "text"
        const val COLUMN_TRANSLATION = "translation"
        const val COLUMN_FAVORITE = "favorite"

        /**
         * Concatenates to "CREATE TABLE translation(id INTEGER PRIMARY KEY AUTOINCREMENT,text
         * TEXT,translation TEXT,favorite INTEGER)".
         */
        const val CREATE_TABLE = ("CREATE TABLE "
                + TABLE_NAME
                + "("
                + COLUMN_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_TEXT
                + " TEXT,"
                + COLUMN_TRANSLATION
                + " TEXT,"
                + COLUMN_FAVORITE
                + " INTEGER"
                + ")")
    }
}
