/*
 * Callback interface that reports a click on a list item by its position.
 */
package com.telmetia.translator.callback

interface ItemClickListener {
    fun onItemClicked(position: Int)
}
