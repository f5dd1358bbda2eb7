/*
 * Combines a loading flag and a message into a Pair, with the flag first.
 */
package de.talvovio.meincongstar.core.ui.dialogs

val ProgressDialogPairFactory = { isLoading: Boolean, message: CharSequence ->
    isLoading to message
}
