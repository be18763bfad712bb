/*
 * Shows the names in Languages.languagesEN as a single-choice list. The tapped index is reported
 * to the hosting context, which must implement ItemClickListener.
 */
package com.telmetia.translator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.R
import com.telmetia.translator.callback.ItemClickListener
import com.telmetia.translator.utils.Languages

class LanguagesAdapter(private val context: Context) : RecyclerView.Adapter<LanguagesAdapter.ViewHolder>() {
    /**
     * Holds the selected index. Starting at -1 matches no position, so no row is checked until the
     * first tap.
     */
    private var mPosition = -1
    /**
     * The cast runs when the adapter is built, so a context that does not implement
     * ItemClickListener throws ClassCastException at construction.
     */
    private val itemClickListener: ItemClickListener = context as ItemClickListener

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var txtLanguage: TextView
        var ivCheck: ImageView
        var divider: View

        init {
            txtLanguage = v.findViewById(R.id.txt_language)
            ivCheck = v.findViewById(R.id.check)
            divider = v.findViewById(R.id.divider)
            // Stores the selection and rebinds all rows so the old check disappears and the new
            // one appears, then passes the index to the listener.
            txtLanguage.setOnClickListener {
                mPosition = adapterPosition
                notifyDataSetChanged()
                itemClickListener.onItemClicked(mPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_languages_row_item, parent, false))

    /**
     * Visibility is set in both branches because holders are recycled; only the last language
     * hides its divider.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtLanguage.text = Languages.languagesEN[position]
        if (position == mPosition) {
            holder.ivCheck.visibility = View.VISIBLE
        } else {
            holder.ivCheck.visibility = View.GONE
        }
        if (position == Languages.languagesEN.size - 1) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }
    }

    override fun getItemCount() = Languages.languagesEN.size

}
