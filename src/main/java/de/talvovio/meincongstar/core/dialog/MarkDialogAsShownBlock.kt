/*
 * Function object for modifyDialogs that stamps the named dialog's lastTimeShown with the given
 * time and deactivates it; an unknown name changes nothing.
 */
package de.talvovio.meincongstar.core.dialog

internal class MarkDialogAsShownBlock(
    private val name: DialogName,
    private val timeStamp: Long
) : (MutableList<DialogPriority>) -> Unit {
    override fun invoke(dialogs: MutableList<DialogPriority>) {
        dialogs.firstOrNull { it.name == name }?.apply {
            this.lastTimeShown = timeStamp
            this.isActive = false
        }
    }
}
