/*
 * Forwards each (isLoading, message) pair unchanged to the observer's applyState, with the same
 * body as ProgressDialogPairApplier.
 */
package de.talvovio.meincongstar.core.ui.dialogs

import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog.ProgressDialogObserver

class ProgressDialogStateApplier(
    private val observer: ProgressDialogObserver
) :
    (Pair<Boolean, CharSequence>) -> Unit {
    override fun invoke(it: Pair<Boolean, CharSequence>) {
        observer.applyState(it)
    }
}
