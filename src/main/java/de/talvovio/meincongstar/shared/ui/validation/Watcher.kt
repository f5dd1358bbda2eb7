package de.talvovio.meincongstar.shared.ui.validation

/**
 * Reports the changes of one validated field to the [ValidationController] while bound.
 */
interface Watcher {
    fun bind()
    fun unbind()
    val watchedTarget: Any
}
