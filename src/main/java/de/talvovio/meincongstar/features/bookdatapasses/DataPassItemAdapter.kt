/*
 * Lists the bookable data passes in a RecyclerView. setItems replaces the whole list, and each
 * bind fills the title, duration and price from the item's dataPass. A tap reports the row's
 * current position and item to the click listener.
 */
package de.talvovio.meincongstar.features.bookdatapasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.shared.ui.list.ItemClickListener
import de.talvovio.penny.R

/**
 * The rows of the bookable data passes (list_item_datapass): title, duration and price of each
 * pass; a tap goes to [clickListener].
 */
class DataPassItemAdapter(
    private val clickListener: ItemClickListener<ChooseFromAvailableDataPassesViewModel.DataPassItem>
) : RecyclerView.Adapter<DataPassItemAdapter.Holder>() {

    private var items: List<ChooseFromAvailableDataPassesViewModel.DataPassItem> = emptyList()

    /**
     * Computes no diff, so notifyDataSetChanged redraws every row.
     */
    fun setItems(items: List<ChooseFromAvailableDataPassesViewModel.DataPassItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_datapass, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val dataPass = items[position].dataPass
        holder.title.text = dataPass.title
        holder.duration.text = dataPass.duration.formattedValue
        holder.price.text = dataPass.price.formattedValue()
        holder.itemView.setOnClickListener { view ->
            val adapterPosition = holder.bindingAdapterPosition
            // After notifyDataSetChanged the position is NO_POSITION (-1) until the next layout,
            // and it is also -1 for a removed row. In that case the tap is dropped instead of
            // indexing items with -1.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(view, adapterPosition, items[adapterPosition])
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.list_item_datapass_title)!!
        val duration: TextView = view.findViewById(R.id.list_item_datapass_duration)!!
        val price: TextView = view.findViewById(R.id.list_item_datapass_price)!!
    }
}
