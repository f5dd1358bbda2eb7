/*
 * Shows the address proposals handed in at construction as rows of a RecyclerView, with no way to
 * change the list afterwards. Each row binds one proposal into the list_item_addresscheck binding,
 * and a tap on the row goes to the listener.
 */
package de.talvovio.meincongstar.features.addresscheck

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.databinding.ListItemAddresscheckBinding
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.shared.ui.list.ItemClickListener

/**
 * The addresses the address check found, each a row that reports its tap to [listener].
 */
class AddressProposalAdapter(
    private val proposals: List<AddressProposal>,
    private val listener: ItemClickListener<AddressProposal>
) : RecyclerView.Adapter<AddressProposalAdapter.ViewHolder>() {

    class ViewHolder(val binding: ListItemAddresscheckBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ListItemAddresscheckBinding.inflate(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val proposal = proposals[position]
        holder.binding.setAddress(proposal)
        /**
         * The listener gets the proposal bound here, but the position is read from the holder only
         * when the row is tapped.
         */
        holder.binding.root.setOnClickListener { listener.onItemClick(it, holder.bindingAdapterPosition, proposal) }
    }

    /**
     * An empty proposal list shows no rows.
     */
    override fun getItemCount() = proposals.size
}
