/*
 * Adapts a ProgressDialogObserver into a function over (isLoading, message) pairs, forwarding each
 * pair unchanged to applyState.
 */
package de.talvovio.meincongstar.core.ui.dialogs

import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog.ProgressDialogObserver

class ProgressDialogPairApplier(
    private val observer: ProgressDialogObserver
) :
    (Pair<Boolean, CharSequence>) -> Unit {
    override fun invoke(it: Pair<Boolean, CharSequence>) {
        observer.applyState(it)
    }
}
