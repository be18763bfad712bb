/*
 * Room entity for one row of the messages table, holding a left flag, the message, its translation
 * and both language codes.
 */
package com.telmetia.translator.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "messages")
class Chat(var left:Boolean, var message:String, var translate:String, var languageCodeFrom: String, var languageCodeTo:String){

    /**
     * Left at 0 so that Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id:Int = 0

    /**
     * Prints only the id.
     */
    override fun toString(): String {
        return "Chat{" +
                "id=" + id +
                '}'
    }
}
