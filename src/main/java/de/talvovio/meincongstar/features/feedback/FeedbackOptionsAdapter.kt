/*
 * Supplies the given strings to a list widget as single-line text rows, in array order.
 */
package de.talvovio.meincongstar.features.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * The rows of the feedback choice dialog: one text per [FeedbackType], in its order.
 */
class FeedbackOptionsAdapter(private val items: Array<String>) : BaseAdapter() {

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    /**
     * The id is the position, since the strings carry no id of their own.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when it is a TextView; otherwise it inflates the platform's
        // simple_list_item_1, whose root is a TextView.
        val view = convertView as? TextView
            ?: LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        view.text = items[position]
        return view
    }
}
