package com.telmetia.translator.callback

import android.view.ActionMode
import android.view.Menu
import com.telmetia.translator.R

/**
 * The notes list's multi-select mode: delete and share items, and the checked count as title.
 * The screen handles the item clicks.
 */
abstract class MainActionModeCallback : ActionMode.Callback {
    var action: ActionMode? = null

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.main_action_mode, menu)
        action = mode
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

    override fun onDestroyActionMode(mode: ActionMode) {}

    fun setCount(count: String) {
        action?.title = count
    }

    fun changeShareItemVisible(visible: Boolean) {
        action?.menu?.findItem(R.id.action_share_note)?.isVisible = visible
    }
}
