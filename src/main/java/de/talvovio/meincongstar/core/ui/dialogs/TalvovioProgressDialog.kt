/*
 * Shows and hides one shared Compose progress overlay, driven by a boolean StateFlow and an
 * optional message flow. observeProgressDialog builds a ProgressDialogObserver, feeds it (visible,
 * message) pairs and registers it on the lifecycle, so it can show the overlay again after onStart
 * and hide it on onStop. The observer creates a new TalvovioProgressDialog for each showing, and
 * showOrHideDialog renders it into the activity view with id progress_dialog_parent. The
 * companion's current holds the listeners of the dialog now on screen, and showing another dialog
 * runs the previous dialog's dismiss callbacks.
 */
package de.talvovio.meincongstar.core.ui.dialogs

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.findActivity
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import kotlinx.coroutines.flow.StateFlow
import obfuscated.AppLogger

/**
 * State for one showing. message is Compose state, so changing it updates content that is already
 * shown without calling setContent again.
 */
class TalvovioProgressDialog(internal val context: Context) {
    /**
     * Becomes true only after the content has been set into the view, and false again on hide.
     */
    internal var showing: Boolean = false
    internal var persistent: Boolean = false
    /**
     * The identity of this object, not its contents, is compared with current to decide whether
     * this dialog still owns the view.
     */
    internal val listeners = CallbackLists()
    internal var message: String by mutableStateOf(context.getString(R.string.progress_dialog_message))

    companion object {
        // Listeners of the dialog that is currently shown.
        internal var current: CallbackLists? = null

        fun observeProgressDialog(
            activity: Context,
            state: StateFlow<Boolean>,
            lifecycleOwner: LifecycleOwner,
            message: StateFlow<CharSequence?>,
            cancelable: Boolean,
            onCancel: (() -> Unit)?,
        ) {
            // onCancel becomes the observer's onDismiss, which is only attached when cancelable is
            // true.
            val observer = ProgressDialogObserver(activity, cancelable, onCancel)
            combineStates(state, message) { visible, text -> visible to text }
                .observeWithLifecycle(lifecycleOwner) { observer.onChanged(it) }
            lifecycleOwner.lifecycle.addObserver(observer)
        }

        /** [observeProgressDialog] under the name some screens use. */
        fun observe(activity: Context, state: StateFlow<Boolean>, lifecycleOwner: LifecycleOwner) =
            observeProgressDialog(activity, state, lifecycleOwner)

        // Overload without a message flow; the message is always null, so the default string
        // resource is shown.
        fun observeProgressDialog(
            activity: Context,
            state: StateFlow<Boolean>,
            lifecycleOwner: LifecycleOwner,
            cancelable: Boolean = false,
        ) {
            val observer = ProgressDialogObserver(activity, cancelable, null)
            state.mapState { visible -> visible to null }
                .observeWithLifecycle(lifecycleOwner) { observer.onChanged(it) }
            lifecycleOwner.lifecycle.addObserver(observer)
        }

        // The message is written before the showing check, so a repeated show with new text only
        // updates the text. For example, show=true while already showing returns right after the
        // message update.
        private fun showOrHideDialog(show: Boolean, message: CharSequence?, talvovioProgressDialog: TalvovioProgressDialog) {
            val context = talvovioProgressDialog.context
            talvovioProgressDialog.message =
                message?.toString() ?: context.getString(R.string.progress_dialog_message)
            if (show == talvovioProgressDialog.showing) {
                return
            }

            var composeView: ComposeView? = null
            val talvovioProgressDialogListeners = talvovioProgressDialog.listeners

            if (show) {
                AppLogger.log("Showing progress dialog")

                // If no activity or view is found, showing stays false, so the observer builds a
                // fresh instance on the next show.
                val activity = context.findActivity()
                if (activity != null) {
                    composeView = activity.findViewById<ComposeView>(R.id.progress_dialog_parent)
                }

                if (composeView != null) {
                    val previous = current
                    // current is swapped before the old dismiss callbacks run, so those callbacks
                    // already see the new owner.
                    current = talvovioProgressDialogListeners
                    if (previous != null) {
                        for (callback in previous.dismissCallbacks) {
                            callback.invoke()
                        }
                    }

                    composeView.setContent {
                        TalvovioProgressDialogContent(talvovioProgressDialog)
                    }

                    talvovioProgressDialog.showing = true
                }
            } else {
                AppLogger.log("Dismissing progress dialog")
                // On hide, the content is cleared before the dismiss callbacks run, unless a newer
                // dialog has replaced this one. The callbacks still run if no view was found.
                val isCurrent = current === talvovioProgressDialogListeners
                // When a newer dialog has taken over, the view content is left alone for that
                // dialog.
                if (isCurrent) {
                    current = null
                }
                talvovioProgressDialog.showing = false

                val activity = context.findActivity()
                if (activity != null) {
                    composeView = activity.findViewById<ComposeView>(R.id.progress_dialog_parent)
                }

                if (composeView != null && isCurrent) {
                    composeView.setContent {}
                }

                for (callback in talvovioProgressDialogListeners.dismissCallbacks) {
                    callback.invoke()
                }
            }
        }
    }

    /**
     * dismissCallbacks are run by showOrHideDialog; viewListeners are only added to here.
     */
    class CallbackLists {
        val viewListeners: ArrayList<() -> Unit> = ArrayList()
        val dismissCallbacks: ArrayList<() -> Unit> = ArrayList()
    }

    /**
     * Wrapper for the state observer.
     */
    class ProgressDialogObserver(
        val context: Context,
        val persistent: Boolean,
        val onDismiss: (() -> Unit)?
    ) : Observer<Pair<Boolean, CharSequence?>>, DefaultLifecycleObserver {
        /**
         * Can point to an instance whose show found no view; showOrHide then treats it as not
         * showing.
         */
        var dialog: TalvovioProgressDialog? = null
        /**
         * pendingVisible and pendingMessage keep the last requested state, which onStart replays.
         */
        var pendingVisible: Boolean = false
        var pendingMessage: CharSequence? = null

        /**
         * A showing dialog receives both show and hide; otherwise only a show acts, by creating a
         * new instance. A hide with no showing dialog just clears the reference and runs no
         * callbacks.
         */
        fun showOrHide(message: CharSequence?, show: Boolean) {
            val dialog = dialog
            var created = false
            if (dialog != null && dialog.showing) {
                showOrHideDialog(show, message, dialog)
            } else {
                if (show) {
                    // No visible dialog, create a new instance.
                    created = true
                    this.dialog = TalvovioProgressDialog(context).also {
                        showOrHideDialog(show, message, it)
                    }
                }
            }

            if (show) {
                val currentDialog = this.dialog
                currentDialog?.persistent = persistent
                // created limits the onDismiss listener to one per instance, so repeated shows do
                // not add duplicates.
                if (persistent && currentDialog != null && created) {
                    currentDialog.listeners.viewListeners.add {
                        onDismiss?.invoke()
                    }
                }
            } else {
                this.dialog = null
            }
        }

        override fun onChanged(value: Pair<Boolean, CharSequence?>) {
            applyState(value)
        }

        override fun onStart(owner: LifecycleOwner) {
            if (pendingVisible) {
                showOrHide(pendingMessage, true)
            }
        }

        /**
         * pendingVisible is kept here, so a dialog that was visible before the stop comes back on
         * the next onStart.
         */
        override fun onStop(owner: LifecycleOwner) {
            dialog?.let {
                // Forget about the dialog.
                showOrHideDialog(false, null, it)
                dialog = null
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
        }

        /**
         * The pending values are stored before acting, so a state that arrives while stopped is
         * still replayed later.
         */
        fun applyState(value: Pair<Boolean, CharSequence?>) {
            val visible = value.first
            val message = value.second

            pendingVisible = visible
            pendingMessage = message
            showOrHide(message, visible)
        }
    }

}
