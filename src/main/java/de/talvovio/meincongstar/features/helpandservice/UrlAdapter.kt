/*
 * Binds a list of UrlItem entries to UrlItemView rows and forwards row clicks to a
 * UrlClickListener. Callers assign items and then notify the adapter. Each row shows its title,
 * plus the leaving-app icon when the item has a URL. Each view holder attaches a
 * UrlItemClickListener, built from the adapter and the holder, to its row when it is created.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.shared.ui.customviews.UrlItemView
import de.talvovio.penny.R
import obfuscated.UrlItemClickListener

class UrlAdapter(val urlClickListener: UrlClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<UrlItem> = emptyList()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only UrlViewHolder; the adapter has a
        // single view type.
        val viewHolder = vh as UrlViewHolder
        val item = items[position]
        val nameRes = item.titleRes
        viewHolder.urlItemView.setName(nameRes)
        // An urlRes of -1 counts as "no URL" and hides the icon; any other value shows it.
        viewHolder.urlItemView.leavingAppIcon.visibility = if (item.urlRes != -1) View.VISIBLE
        else View.GONE
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_url, viewGroup, false)
        // The root of list_item_url must be a UrlItemView, otherwise this cast throws
        // ClassCastException.
        return UrlViewHolder(view as UrlItemView)
    }

    inner class UrlViewHolder(val urlItemView: UrlItemView) : RecyclerView.ViewHolder(urlItemView) {
        init {
            // The listener is set once at creation rather than in onBindViewHolder. A recycled row
            // therefore keeps the same listener instance across every item it shows.
            urlItemView.setOnClickListener(UrlItemClickListener(this@UrlAdapter, this))
        }
    }

    interface UrlClickListener {
        fun onUrlClick(urlItem: UrlItem)
    }
}
