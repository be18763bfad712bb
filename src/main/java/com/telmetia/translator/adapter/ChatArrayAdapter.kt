/*
 * Shows chat messages in a list view by keeping its own list beside the ArrayAdapter's storage:
 * add and clear update both, while getCount and getItem read only its own list. For each row,
 * getView picks one of four layouts from the message's translate and left flags and fills in the
 * text. Rows for translated messages wire their play and copy buttons to the listener, which is
 * the context passed in, so that context must implement ChatEventListener.
 */
package com.telmetia.translator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.telmetia.translator.R
import com.telmetia.translator.models.ChatMessage

/**
 * An array adapter for the chat messages
 * @constructor
 *
 * @param context The context of the current activity
 * @param textViewResourceId The XML layout to use
 */
class ChatArrayAdapter(context: Context, textViewResourceId: Int) :
    ArrayAdapter<ChatMessage>(context, textViewResourceId) {

    /**
     * An interface for the events associated with chat messages.
     */
    interface ChatEventListener {
        fun onChatSpeak(chatMessage: ChatMessage)
        fun onChatCopied(chatMessage: ChatMessage)
    }

    /**
     * The cast runs at construction, so a context that does not implement ChatEventListener throws
     * ClassCastException here.
     */
    private val chatEventListener: ChatEventListener = context as ChatEventListener
    private val mListChatMessages = ArrayList<ChatMessage>()

    override fun add(chatMessage: ChatMessage?) {
        super.add(chatMessage)
        // A null message throws NullPointerException here.
        mListChatMessages.add(chatMessage!!)
    }

    override fun clear() {
        super.clear()
        mListChatMessages.clear()
    }

    override fun getCount(): Int {
        return if (mListChatMessages.isEmpty()) {
            0
        } else mListChatMessages.size
    }

    /**
     * Reads the adapter's own list, so an index outside 0 until getCount() throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(index: Int): ChatMessage {
        return mListChatMessages[index]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val chatMessage: ChatMessage? = getItem(position)

        var mView: View? = convertView

        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (chatMessage != null) {

            // A fresh view is inflated on every call, replacing any recycled convertView; for
            // example translate true and left false gives chat_translate_right.
            if (chatMessage.translate) {
                if (chatMessage.left) {
                    mView = vi.inflate(R.layout.chat_translate_left, parent, false)
                } else {
                    mView = vi.inflate(R.layout.chat_translate_right, parent, false)
                }
            } else {
                if (chatMessage.left) {
                    mView = vi.inflate(R.layout.chat_left, parent, false)
                } else {
                    mView = vi.inflate(R.layout.chat_right, parent, false)
                }
            }

            // All four layouts must contain message, play_message and copy_message views, or these
            // lookups fail.
            val chatText = mView!!.findViewById<TextView>(R.id.message)
            chatText.text = chatMessage.message

            val playMessage = mView.findViewById<ImageView>(R.id.play_message)
            val copyMessage = mView.findViewById<ImageView>(R.id.copy_message)

            // Only translated messages get click handlers, and because the view was just inflated,
            // buttons on other rows carry no handler left over from an earlier message.
            if (chatMessage.translate) {
                playMessage.setOnClickListener { chatEventListener.onChatSpeak(chatMessage) }
                copyMessage.setOnClickListener { chatEventListener.onChatCopied(chatMessage) }
            }
        }

        return mView!!
    }

}
