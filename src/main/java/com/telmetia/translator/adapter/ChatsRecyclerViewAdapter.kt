/*
 * Displays stored chat messages in a RecyclerView, each row showing the message and its
 * translation with share, copy and speak buttons. getItemViewType maps a message's left flag to
 * one of two view types, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the holder back by the same type before filling it. Button taps reach the
 * listener as the row's position in chatsList, which the listener can use as an index into that
 * list.
 */
package com.telmetia.translator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.autofit.et.lib.AutoFitEditText
import com.telmetia.translator.R
import com.telmetia.translator.db.model.ChatMessage

class ChatsRecyclerViewAdapter(
    private val context: Context,
    private val chatsList: List<ChatMessage>,
    private val chatEventListener: ChatEventListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
         * onBindViewHolder.
         */
        private const val CHAT_LEFT_VIEW_TYPE = 0
        private const val CHAT_RIGHT_VIEW_TYPE = 1
    }

    /**
     * An interface for the events associated with chat messages.
     */
    interface ChatEventListener {
        /**
         * Each callback receives the position the tapped row was bound at, not the message itself.
         */
        fun onChatShare(position: Int)
        fun onChatSpeak(position: Int)
        fun onChatCopied(position: Int)
    }

    /**
     * Views are looked up once when the holder is created, so rv_chat_row_item_left must contain
     * all five ids or construction throws.
     */
    class ChatLeftViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvMessageLeft: AutoFitEditText = v.findViewById(R.id.tv_message_left)
        var tvTranslationLeft: TextView = v.findViewById(R.id.tv_translation_left)
        var btnShare: ImageView = v.findViewById(R.id.btn_share)
        var btnCopy: ImageView = v.findViewById(R.id.btn_copy)
        var btnSpeak: ImageView = v.findViewById(R.id.btn_speak)
    }

    /**
     * Same lookups against rv_chat_row_item_right, which must contain the btn_share, btn_copy and
     * btn_speak ids as well.
     */
    class ChatRightViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvMessageRight: AutoFitEditText = v.findViewById(R.id.tv_message_right)
        var tvTranslationRight: TextView = v.findViewById(R.id.tv_translation_right)
        var btnShare: ImageView = v.findViewById(R.id.btn_share)
        var btnCopy: ImageView = v.findViewById(R.id.btn_copy)
        var btnSpeak: ImageView = v.findViewById(R.id.btn_speak)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CHAT_LEFT_VIEW_TYPE -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_chat_row_item_left, parent, false)
                ChatLeftViewHolder(v)
            }
            CHAT_RIGHT_VIEW_TYPE -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_chat_row_item_right, parent, false)
                ChatRightViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_chat_row_item_right, parent, false)
                ChatRightViewHolder(v)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            CHAT_LEFT_VIEW_TYPE -> {
                // The cast holds because the holder was created from the same getItemViewType
                // result; a mismatch would throw ClassCastException.
                holder as ChatLeftViewHolder
                holder.tvMessageLeft.text = chatsList[position].message
                holder.tvTranslationLeft.text = chatsList[position].translation
                // Each lambda captures the position of this bind, and rebinding replaces the
                // listeners, so a recycled holder never reports its previous row.
                holder.btnShare.setOnClickListener { chatEventListener.onChatShare(position) }
                holder.btnCopy.setOnClickListener { chatEventListener.onChatCopied(position) }
                holder.btnSpeak.setOnClickListener { chatEventListener.onChatSpeak(position) }
            }
            CHAT_RIGHT_VIEW_TYPE -> {
                holder as ChatRightViewHolder
                holder.tvMessageRight.text = chatsList[position].message
                holder.tvTranslationRight.text = chatsList[position].translation
                holder.btnShare.setOnClickListener { chatEventListener.onChatShare(position) }
                holder.btnCopy.setOnClickListener { chatEventListener.onChatCopied(position) }
                holder.btnSpeak.setOnClickListener { chatEventListener.onChatSpeak(position) }
            }
        }
    }

    override fun getItemCount(): Int {
        return chatsList.size
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a message with left true gives type 0 and is shown with
        // rv_chat_row_item_left; any other message uses the right layout.
        return if (chatsList[position].left) CHAT_LEFT_VIEW_TYPE else CHAT_RIGHT_VIEW_TYPE
    }

}
