/*
 * Handles dismissal. It calls the observer's onDismiss when one is set and otherwise navigates
 * back, then clears the observer's dialog reference in both cases.
 */
package de.talvovio.meincongstar.core.ui.dialogs

import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog.ProgressDialogObserver

class ShowOrHideCallback(
    private val observer: ProgressDialogObserver
) : () -> Unit {
    override fun invoke() {
        val onDismiss = observer.onDismiss
        if (onDismiss == null) {
            inject<NavController>().let {
                // A back stack of one entry is left alone, so the root screen is never popped.
                if (it.getCurrentBackStack().size > 1)
                    it.popBackStack()
            }
        } else onDismiss.invoke()

        observer.dialog = null
    }
}
