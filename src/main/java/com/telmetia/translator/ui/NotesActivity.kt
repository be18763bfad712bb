/*
 * Shows the stored notes in a list where the user can open, add, swipe-delete or multi-select them
 * for deletion or sharing, with an adaptive banner ad below. Each onResume rebuilds the list and
 * adapter from the dao, reattaches the swipe helper and refreshes the empty view, and that refresh
 * queues the banner load. A long click puts the adapter into multi-check mode with a temporary
 * listener and starts an action mode, and finishing that mode makes the activity the listener
 * again. The notes list, the adapter and checkedCount are shared by all these paths.
 */
package com.telmetia.translator.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telmetia.translator.R
import com.telmetia.translator.adapter.NotesAdapter
import com.telmetia.translator.callback.MainActionModeCallback
import com.telmetia.translator.callback.NoteEventListener
import com.telmetia.translator.db.NotesDB
import com.telmetia.translator.db.NotesDao
import com.telmetia.translator.db.model.Note
import com.telmetia.translator.utils.NoteUtils
import java.io.Serializable

class NotesActivity : AppCompatActivity(), NoteEventListener {
    private var rvNotes: RecyclerView? = null
    private var fabAddNote: FloatingActionButton? = null
    private var dao: NotesDao? = null
    private var adapter: NotesAdapter? = null
    private var notes: ArrayList<Note>? = null
    private var actionModeCallback: MainActionModeCallback? = null
    private var adContainerView: FrameLayout? = null
    /**
     * Set only after an ad has actually loaded, so a failed load lets a later list refresh try
     * again.
     */
    private var bannerLoaded = false
    /**
     * Number of notes checked in multi-select mode; a long click sets it to 1 and each later click
     * moves it up or down, which drives the share item and the count label.
     */
    private var checkedCount = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notes)
        rvNotes = findViewById(R.id.rv_notes)
        adContainerView = findViewById(R.id.ad_view_container)
        fabAddNote = findViewById(R.id.fab_add_note)
        fabAddNote?.setOnClickListener { onAddNewNote() }
        // dao stays null if getInstance returns null, and loadNotes dereferences it with !! on the
        // first onResume.
        dao = NotesDB.getInstance(this)?.notesDao()
    }

    private fun loadNotes() {
        // Builds a fresh list and adapter from the dao on every call, including after a bulk
        // delete, rather than updating the existing ones.
        rvNotes!!.layoutManager = LinearLayoutManager(this)
        notes = ArrayList()
        notes!!.addAll(dao!!.getNotes())
        adapter = NotesAdapter(this, notes!!)
        adapter!!.setListener(this)
        rvNotes!!.adapter = adapter
        showEmptyView()
        // Attached again on each load; ItemTouchHelper ignores a repeat attach to the same
        // RecyclerView.
        swipeToDeleteHelper.attachToRecyclerView(rvNotes)
    }

    private fun showEmptyView() {
        if (notes!!.size == 0) {
            rvNotes!!.visibility = View.GONE
            findViewById<View>(R.id.empty_notes_view).visibility = View.VISIBLE
        } else {
            rvNotes!!.visibility = View.VISIBLE
            findViewById<View>(R.id.empty_notes_view).visibility = View.GONE
        }
        // Posting defers the banner until after layout so adSize can read the container's measured
        // width; loadBanner returns early once a banner is in place.
        adContainerView!!.post { loadBanner() }
    }

    private fun onShareNote() {
        // Takes only the first checked note; the share item is shown only while checkedCount is at
        // most 1.
        val note = adapter!!.getCheckedNotes()[0]
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // The shared text is the title, a blank line, the body, a blank line, then the creation
        // date and the app name.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
            note.noteTitle + "\n\n" + note.noteText + "\n\n Create on : " +
                NoteUtils.dateFromLong(note.noteDate) + "\n  By :" + getString(R.string.app_name))
        startActivity(sendIntent)
    }

    private fun onDeleteMultiNotes() {
        val checkedNotes = adapter!!.getCheckedNotes()
        if (checkedNotes.size != 0) {
            // Deletes each checked note in turn, then rereads everything through loadNotes instead
            // of removing rows from the adapter.
            for (note in checkedNotes) dao!!.deleteNote(note)
            loadNotes()
            // The count comes from the list taken before the reload, so three checked notes give
            // "3 Note(s) Delete successfully !".
            Toast.makeText(this, checkedNotes.size.toString() + " Note(s) Delete successfully !", Toast.LENGTH_SHORT)
                .show()
        } else {
            Toast.makeText(this, "No Note(s) selected", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onAddNewNote() {
        startActivity(Intent(this, EditNoteActivity::class.java))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        loadNotes()
    }

    /**
     * Runs whenever the contextual bar closes, whether after an item click, when checkedCount
     * reaches zero or when the user dismisses it, and restores open-on-click behaviour and the add
     * button.
     */
    override fun onActionModeFinished(mode: ActionMode) {
        super.onActionModeFinished(mode)
        adapter!!.setMultiCheckMode(false)
        adapter!!.setListener(this)
        fabAddNote!!.visibility = View.VISIBLE
    }

    override fun onNoteClick(note: Note?) {
        val intent = Intent(this, EditNoteActivity::class.java)
        // Only the id is passed, under EditNoteActivity.NOTE_EXTRA_Key; a null note puts a null
        // extra.
        intent.putExtra(EditNoteActivity.NOTE_EXTRA_Key, note?.id as Serializable?)
        startActivity(intent)
    }

    override fun onNoteLongClick(note: Note?) {
        // The long-pressed note starts out checked, so the count begins at 1.
        note?.isChecked = true
        checkedCount = 1
        adapter!!.setMultiCheckMode(true)
        // While multi-check mode is on, this listener replaces the activity, so a click toggles
        // selection instead of opening the editor and a long click does nothing.
        adapter!!.setListener(object : NoteEventListener {
            override fun onNoteClick(note: Note?) {
                if (note != null) {
                    note.isChecked = !note.isChecked
                }
                // With 2 checked, unchecking one gives 1 and shows share again; unchecking the
                // last gives 0 and finishes the action mode, which leads to onActionModeFinished.
                checkedCount = if (note!!.isChecked) checkedCount + 1 else checkedCount - 1
                actionModeCallback!!.changeShareItemVisible(checkedCount <= 1)
                if (checkedCount == 0) {
                    actionModeCallback!!.action!!.finish()
                }
                // The label is checked over total, e.g. "2/5".
                actionModeCallback!!.setCount("$checkedCount/${notes!!.size}")
                adapter!!.notifyDataSetChanged()
            }

            override fun onNoteLongClick(note: Note?) {}
        })
        // Created after the listener above, which reads it only on later clicks, by which time it
        // is set.
        actionModeCallback = object : MainActionModeCallback() {
            override fun onActionItemClicked(actionMode: ActionMode, menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.action_delete_notes) {
                    onDeleteMultiNotes()
                } else if (menuItem.itemId == R.id.action_share_note) {
                    onShareNote()
                }
                // Finishes the mode after either action, so sharing also ends multi-select.
                actionMode.finish()
                return false
            }
        }
        startActionMode(actionModeCallback)
        fabAddNote!!.visibility = View.GONE
        if (actionModeCallback != null) {
            actionModeCallback!!.setCount("$checkedCount/${notes!!.size}")
        }
    }

    /**
     * A swipe left or right asks for confirmation; dragging is off because no drag directions are
     * given and onMove returns false.
     */
    private val swipeToDeleteHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (notes != null) {
                // Uses the row's adapter position directly as the index into notes.
                val swipedNote = notes!![viewHolder.adapterPosition]
                swipeToDelete(swipedNote, viewHolder)
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return false
        }
    })

    private fun swipeToDelete(swipedNote: Note, viewHolder: RecyclerView.ViewHolder) {
        val alertDialogBuilder = AlertDialog.Builder(this)
            .setMessage("Delete Note?")
            .setPositiveButton("Delete") { dialogInterface: DialogInterface?, i: Int ->
                dao!!.deleteNote(swipedNote)
                // On confirm, removes the note from the database and from the in-memory list, then
                // animates only that row out instead of reloading.
                notes!!.remove(swipedNote)
                adapter!!.notifyItemRemoved(viewHolder.adapterPosition)
                showEmptyView()
            }
            .setNegativeButton("Cancel") { dialogInterface: DialogInterface?, i: Int -> rvNotes!!.adapter!!.notifyItemChanged(viewHolder.adapterPosition) }
            .setCancelable(false)
        alertDialogBuilder.create().show()
    }

    fun onBackButton(view: View?) {
        finish()
    }

    private fun loadBanner() {
        // One banner stays for the screen's life; later reloads of the list add none.
        if (bannerLoaded) return

        // Create a new ad view.
        val adView = AdView(this)
        adView.adUnitId = getString(R.string.ad_unit_banner_id)
        // Adds the view to the container and sets bannerLoaded only after a successful load; a
        // failure just logs, so a later showEmptyView builds a new AdView and tries again.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                adContainerView!!.addView(adView)
                bannerLoaded = true
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.e("TAG", "FailedToLoad: " + loadAdError.message)
            }
        }
        // Evaluates the adSize getter here, measuring the container at the time of the call.
        adView.adSize = adSize
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }

    private val adSize: AdSize
        get() {

            // Determine the screen width (less decorations) to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = adContainerView!!.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // Converts pixels to dp with truncation, so a 1080 px container at density 2.75 gives
            // 392 dp.
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}
