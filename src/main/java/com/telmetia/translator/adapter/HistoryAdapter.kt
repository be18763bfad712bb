/*
 * Lists every stored translation, each with a star icon that flips its favourite flag in the
 * database. After every change the adapter fetches all translations from the database helper again
 * and rebinds the whole list. Each row draws a filled or outlined star from its item's flag. The
 * divider is hidden on the last row.
 */
package com.telmetia.translator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.R
import com.telmetia.translator.db.DatabaseHelper
import com.telmetia.translator.db.model.Translation

class HistoryAdapter(private val context: Context, private val dbHelper: DatabaseHelper)
    : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {
    /**
     * Every stored translation, read when the adapter is built and again after each change.
     */
    private var translationsList: List<Translation>? = dbHelper.allTranslations

    /**
     * Holders are recycled, so the star listener reads adapterPosition at click time to act on the
     * row that is currently shown.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var text: TextView
        var translation: TextView
        var ivFavorite: ImageView
        var divider: View

        init {
            text = v.findViewById(R.id.text)
            translation = v.findViewById(R.id.translation)
            ivFavorite = v.findViewById(R.id.iv_favorite)
            divider = v.findViewById(R.id.divider)

            ivFavorite.setOnClickListener {
                // Writes the opposite flag, 0 for a current favourite and 1 otherwise, so each
                // click toggles it.
                if (translationsList!![adapterPosition].isFavorite) {
                    dbHelper.updateTranslation(translationsList!![adapterPosition].id, 0)
                } else {
                    dbHelper.updateTranslation(translationsList!![adapterPosition].id, 1)
                }

                // Re-reading the list lets the rebound star reflect the new flag.
                // notifyDataSetChanged then rebinds every visible row.
                translationsList = dbHelper.allTranslations
                notifyDataSetChanged()
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_history_row_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Both branches set the star and the divider explicitly because a recycled view otherwise
     * keeps whatever the previous row set.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = translationsList!![position].text
        holder.translation.text = translationsList!![position].translation
        if (translationsList!![position].isFavorite) {
            holder.ivFavorite.setImageResource(R.drawable.ic_star)
        } else {
            holder.ivFavorite.setImageResource(R.drawable.ic_star_border)
        }
        // With three items, only position 2 hides its divider.
        if (position == translationsList!!.size - 1){
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }
    }

    override fun getItemCount() = translationsList!!.size

    /**
     * On "Yes", deletes the item by its id, reloads all translations and rebinds the list. The
     * dialog cannot be dismissed by tapping outside or pressing back.
     */
    private fun showDeleteDialog(position: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Are you sure you want to delete this?")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, _ ->
                    dbHelper.deleteTranslation(translationsList!![position].id)
                    translationsList = dbHelper.allTranslations
                    notifyDataSetChanged()
                    dialog.cancel()
                }
                .setNegativeButton("No") { dialog, _ ->
                    dialog.cancel()
                }
        val alert = builder.create()
        alert.setTitle("Delete")
        alert.show()
    }

}
