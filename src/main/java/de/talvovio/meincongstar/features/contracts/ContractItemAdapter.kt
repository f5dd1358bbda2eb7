/*
 * Binds contract items to list rows and keeps each row's picture observed only while the row shows
 * that contract. setItems replaces all rows at once. Each holder observes its item's avatar
 * LiveData through the supplied lifecycle owner and drops that observer when it is rebound or
 * recycled.
 */
package de.talvovio.meincongstar.features.contracts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import android.graphics.Bitmap
import de.talvovio.meincongstar.shared.ui.list.ItemClickListener
import de.talvovio.penny.R

/**
 * The rows of the contract list (contracts_item): number, tariff, state and picture of each
 * contract; a tap goes to [clickListener].
 */
class ContractItemAdapter(
    private val clickListener: ItemClickListener<ContractItem>,
    private val lifecycleOwner: () -> LifecycleOwner?
) : RecyclerView.Adapter<ContractItemAdapter.Holder>() {

    private var items: List<ContractItem> = emptyList()

    /**
     * Replaces the whole list and redraws every row; nothing is compared, so changes are not
     * animated.
     */
    fun setItems(items: List<ContractItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.contracts_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.product.text = item.productName
        holder.state.text = item.stateText
        holder.bindAvatar(item)
        // The position is read at click time rather than taken from position, because rows can
        // move after binding. NO_POSITION, for a row being removed or not yet laid out, ignores
        // the tap.
        holder.itemView.setOnClickListener { view ->
            val adapterPosition = holder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(view, adapterPosition, items[adapterPosition])
            }
        }
    }

    /**
     * Stops the observation so a recycled row gets no picture of the contract it showed before.
     */
    override fun onViewRecycled(holder: Holder) {
        holder.unbindAvatar()
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.contracts_item_title)!!
        val product: TextView = view.findViewById(R.id.contracts_item_product)!!
        val state: TextView = view.findViewById(R.id.contracts_item_state)!!
        private val avatar: ImageView = view.findViewById(R.id.contracts_item_avatar)!!
        private var boundItem: ContractItem? = null
        private val avatarObserver = Observer<Bitmap?> { bitmap ->
            if (bitmap != null) avatar.setImageBitmap(bitmap)
            else avatar.setImageResource(R.drawable.contracts_avatar_placeholder)
        }

        /**
         * Order matters. The old observation ends first, so a holder follows at most one item. The
         * placeholder then replaces the previous row's picture before the new one arrives. With no
         * lifecycle owner the row keeps the placeholder.
         */
        fun bindAvatar(item: ContractItem) {
            unbindAvatar()
            boundItem = item
            avatar.setImageResource(R.drawable.contracts_avatar_placeholder)
            lifecycleOwner()?.let { owner -> item.avatar.observe(owner, avatarObserver) }
        }

        fun unbindAvatar() {
            boundItem?.avatar?.removeObserver(avatarObserver)
            boundItem = null
        }
    }
}
