/*
 * Adapts a list of items to RecyclerView rows inflated from one data-binding layout.
 * onCreateViewHolder inflates the layout and wraps the binding in a BindingViewHolder.
 * onBindViewHolder puts items[position] into the binding variable and restarts the holder's
 * observing. The attach and detach callbacks start and stop observing as rows enter and leave the
 * window.
 */
package de.talvovio.meincongstar.core.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

class BindingAdapter<T>(private val layoutId: Int) :
    RecyclerView.Adapter<BindingViewHolder>() {

    // Id of the data binding variable that receives the item
    private val variableId = 1

    var items: List<T> = emptyList()

    fun interface OnItemClickListener<T> {
        fun onItemClick(view: View, item: T)
    }

    var itemClickListener: OnItemClickListener<T>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            layoutId, parent, false
        )!!
        return BindingViewHolder(binding, variableId)
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.itemView.setOnClickListener(OnClickDebounce { view ->
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@OnClickDebounce
            val item = items[pos]
            itemClickListener?.onItemClick(view, item)
        })

        val item = items[position]

        // A new holder still in INITIALIZED has nothing to stop, while a reused holder is stopped
        // before it takes its new item.
        if (holder.lifecycleOwner.lifecycle.currentState != Lifecycle.State.INITIALIZED) {
            holder.stopObserving()
        }

        holder.item = item
        holder.binding.setVariable(holder.variableId, item)
        holder.startObserving()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onViewAttachedToWindow(holder: BindingViewHolder) {
        holder.startObserving()
    }

    override fun onViewDetachedFromWindow(holder: BindingViewHolder) {
        holder.stopObserving()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
