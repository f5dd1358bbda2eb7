package de.talvovio.meincongstar.features.helpandservice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.penny.R

/**
 * The rows of the older help and legal screens: one title per [UrlItem]; items that lead to a web
 * page carry the external-link icon. A tap goes to the [UrlItemClickListener].
 */
class UrlItemAdapter(private val listener: UrlItemClickListener) :
        ListAdapter<UrlItem, UrlItemAdapter.UrlItemViewHolder>(UrlItemDiff) {

    interface UrlItemClickListener {
        fun onUrlItemClick(view: View, urlItem: UrlItem)
    }

    /**
     * Replaces the shown items with [items].
     */
    fun set(items: List<UrlItem>) = submitList(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UrlItemViewHolder =
            UrlItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.url_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: UrlItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.setText(item.titleRes)
        val icon = if (item.urlRes != -1) R.drawable.ic_external_tintable else 0
        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)
        holder.title.setOnClickListener { view -> listener.onUrlItemClick(view, item) }
    }

    class UrlItemViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    private object UrlItemDiff : DiffUtil.ItemCallback<UrlItem>() {
        override fun areItemsTheSame(oldItem: UrlItem, newItem: UrlItem) = oldItem.titleRes == newItem.titleRes
        override fun areContentsTheSame(oldItem: UrlItem, newItem: UrlItem) = oldItem == newItem
    }
}
