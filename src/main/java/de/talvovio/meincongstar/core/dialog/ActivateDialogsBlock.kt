/*
 * Function object for modifyDialogs that applies each (name, active) condition result to the
 * stored list through updatePriority, also stamping each matched dialog's condition-check time.
 */
package de.talvovio.meincongstar.core.dialog

internal class ActivateDialogsBlock(
    private val pairs: List<Pair<DialogName, Boolean>>,
    private val repository: DialogRepository
) : (MutableList<DialogPriority>) -> Unit {
    override fun invoke(list: MutableList<DialogPriority>) {
        pairs.forEach { (name, active) ->
            repository.updatePriority(list, name, active, true)
        }
    }
}
