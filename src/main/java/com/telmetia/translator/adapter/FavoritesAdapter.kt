/*
 * Shows the favourite translations from the database helper as a list. Each row has share, copy
 * and delete actions. The list is read once when the adapter is built. It is read again only after
 * a confirmed delete, and then every row is rebound. The row listeners are set once per holder and
 * look up the holder's adapter position at click time, so each click acts on the item the recycled
 * holder currently shows.
 */
package com.telmetia.translator.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.telmetia.translator.R
import com.telmetia.translator.db.DatabaseHelper
import com.telmetia.translator.db.model.Translation

class FavoritesAdapter(private val context: Context, private val dbHelper: DatabaseHelper)
        : RecyclerView.Adapter<FavoritesAdapter.ViewHolder>() {
    /**
     * This snapshot of favourites is what binding and the row actions index into by position. It
     * must be reloaded after any database change so that positions still match the rows on screen.
     */
    private var translationsList = getTranslationsList()

    /**
     * Caches the row's views and wires the three icon buttons once. Because holders are recycled,
     * each listener reads adapterPosition when clicked instead of capturing a position when the
     * holder is created.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var text: TextView
        var translation: TextView
        var ivShare: ImageView
        var ivCopy: ImageView
        var ivDelete: ImageView
        var divider: View

        init {
            text = v.findViewById(R.id.text)
            translation = v.findViewById(R.id.translation)
            ivShare = v.findViewById(R.id.iv_share)
            ivCopy = v.findViewById(R.id.iv_copy)
            ivDelete = v.findViewById(R.id.iv_delete)
            divider = v.findViewById(R.id.divider)

            ivShare.setOnClickListener {
                shareTranslation(adapterPosition)
            }
            ivDelete.setOnClickListener {
                showDeleteDialog(adapterPosition)
            }
            ivCopy.setOnClickListener {
                copyTranslation(adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_favorite_row_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Fills both text fields from the snapshot at this position; the icons carry no per-row state
     * to bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = translationsList[position].text
        holder.translation.text = translationsList[position].translation
    }

    override fun getItemCount() = translationsList.size

    /**
     * Sends the source text and its translation through ACTION_SEND as plain text. trimIndent
     * drops the raw string's blank first and last lines and its common indentation, so the extra
     * becomes "text\ntranslation".
     */
    private fun shareTranslation(position: Int) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, """
            ${translationsList[position].text}
            ${translationsList[position].translation}
            """.trimIndent())
        context.startActivity(shareIntent)
    }

    /**
     * Builds the same two-line text as shareTranslation, puts it on the system clipboard under the
     * label "translation", then confirms with a short toast.
     */
    private fun copyTranslation(position: Int) {
        val text = """
            ${translationsList[position].text}
            ${translationsList[position].translation}
            """.trimIndent()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("translation", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "copied to clipboard!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Supplies both the initial snapshot and the reload that follows a delete.
     */
    private fun getTranslationsList(): List<Translation> {
        return dbHelper.favTranslations
    }

    /**
     * Uses a dialog that cannot be dismissed by tapping outside or pressing back. Only "Yes"
     * deletes the item by its id; "No" just closes the dialog.
     */
    private fun showDeleteDialog(position: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Are you sure you want to delete this?")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, _ ->
                    dbHelper.deleteTranslation(translationsList[position].id)
                    // The reload must come before notifyDataSetChanged so that getItemCount and
                    // rebinding already see the list without the deleted row.
                    translationsList = getTranslationsList()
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
