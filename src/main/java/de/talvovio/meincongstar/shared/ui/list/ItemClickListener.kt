package de.talvovio.meincongstar.shared.ui.list

import android.view.View

/**
 * Receives taps on the entries of a list: the tapped view, its position and its item.
 */
fun interface ItemClickListener<T> {
    fun onItemClick(view: View, position: Int, item: T)
}
