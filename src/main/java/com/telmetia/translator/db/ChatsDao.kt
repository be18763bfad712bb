/*
 * Room DAO for the messages table that Chat maps to: it inserts, updates and deletes by entity or
 * by id, and reads all rows or one row by id.
 */
package com.telmetia.translator.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.telmetia.translator.db.model.Chat

@Dao
interface ChatsDao {

    @Insert
    fun insertChat(chat: Chat)

    @Delete
    fun deleteChat(vararg chat: Chat)

    @Query("SELECT * FROM messages")
    fun getChats(): MutableList<Chat>

    @Query("SELECT * FROM messages WHERE id = :chatId")
    fun getChatById(chatId: Int): Chat

    @Update
    fun updateChat(chat: Chat)

    /**
     * Deletes by id without loading the row; an id that matches no row removes nothing.
     */
    @Query("DELETE FROM messages WHERE id = :chatId")
    fun deleteChatById(chatId: Int)

}
