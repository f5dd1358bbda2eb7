package de.talvovio.meincongstar.core.ui.dialogs

import de.talvovio.injection.get
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog.Companion.ProgressDialogObserver

class ShowOrHideCallback(
    private val observer: ProgressDialogObserver
) : () -> Unit {
    override fun invoke() {
        val onDismiss = observer.onDismiss
        // With no custom handler, it pops only when more than one entry exists, keeping the last
        // screen.
        if (onDismiss == null) {
            get<NavController>().let {
                if (it.getCurrentBackStack().size > 1)
                    it.popBackStack()
            }
        } else onDismiss.invoke()

        // Cleared in both branches.
        observer.dialog = null
    }
}
