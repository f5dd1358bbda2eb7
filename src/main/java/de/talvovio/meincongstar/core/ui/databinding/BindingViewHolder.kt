package de.talvovio.meincongstar.core.ui.databinding

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row of a [BindingAdapter]: its binding gets the row's [item] under [variableId]. The
 * row is the binding's lifecycle owner, so what the item observes reaches the views only while
 * the row observes (between [startObserving] and [stopObserving]).
 */
class BindingViewHolder(
    val binding: ViewDataBinding,
    val variableId: Int,
) : RecyclerView.ViewHolder(binding.root) {

    var item: Any? = null

    val lifecycleOwner: LifecycleOwner = object : LifecycleOwner {
        override val lifecycle: Lifecycle get() = registry
    }

    private val registry = LifecycleRegistry(lifecycleOwner)

    init {
        binding.lifecycleOwner = lifecycleOwner
    }

    fun startObserving() {
        registry.currentState = Lifecycle.State.RESUMED
    }

    fun stopObserving() {
        registry.currentState = Lifecycle.State.CREATED
    }
}
