/*
 * Binds each Note in the list it is given to a row that shows title, text and formatted date. Row
 * clicks and long clicks go to the one NoteEventListener that has been set. One multi-check flag
 * decides on every bind whether the row check boxes show. The checked state lives in each Note's
 * isChecked, so changing the mode rebinds all rows, and getCheckedNotes reads straight from the
 * notes.
 */
package com.telmetia.translator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.R
import com.telmetia.translator.callback.NoteEventListener
import com.telmetia.translator.db.model.Note
import com.telmetia.translator.utils.NoteUtils

/**
 * Lists the notes; in multi-check mode each row shows a check box that follows the note's
 * isChecked.
 */
class NotesAdapter(private val context: Context, private val notes: ArrayList<Note>) :
    RecyclerView.Adapter<NotesAdapter.NoteHolder>() {
    /**
     * Null until setListener is called, so clicks before that do nothing.
     */
    private var listener: NoteEventListener? = null
    private var multiCheckMode = false

    class NoteHolder(v: View) : RecyclerView.ViewHolder(v) {
        val noteTitle: TextView = v.findViewById(R.id.note_title)
        val noteText: TextView = v.findViewById(R.id.note_text)
        val noteDate: TextView = v.findViewById(R.id.note_date)
        val checkBox: CheckBox = v.findViewById(R.id.check_box)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NoteHolder(LayoutInflater.from(context).inflate(R.layout.note_layout, parent, false))

    override fun onBindViewHolder(holder: NoteHolder, position: Int) {
        val note = notes[position]
        holder.noteTitle.text = note.noteTitle
        holder.noteText.text = note.noteText
        holder.noteDate.text = NoteUtils.dateFromLong(note.noteDate)
        // Set on every bind because a recycled holder still carries the previous row's visibility
        // and check state.
        holder.checkBox.visibility = if (multiCheckMode) View.VISIBLE else View.GONE
        holder.checkBox.isChecked = note.isChecked
        holder.itemView.setOnClickListener { listener?.onNoteClick(note) }
        holder.itemView.setOnLongClickListener {
            listener?.onNoteLongClick(note)
            // Returning true consumes the long click, so the plain click listener does not fire as
            // well.
            true
        }
    }

    override fun getItemCount() = notes.size

    fun setListener(listener: NoteEventListener) {
        this.listener = listener
    }

    /** Leaving multi-check mode unchecks every note. */
    fun setMultiCheckMode(multiCheckMode: Boolean) {
        this.multiCheckMode = multiCheckMode
        if (!multiCheckMode) notes.forEach { it.isChecked = false }
        notifyDataSetChanged()
    }

    /**
     * Builds a new list on each call, in list order; it is empty when nothing is checked.
     */
    fun getCheckedNotes() = notes.filter { it.isChecked }
}
