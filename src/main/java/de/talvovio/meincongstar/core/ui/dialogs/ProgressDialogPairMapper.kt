/*
 * Pairs each incoming loading flag with the single message fixed at construction.
 */
package de.talvovio.meincongstar.core.ui.dialogs

class ProgressDialogPairMapper(
    private val message: CharSequence
) :
    (Boolean) -> Pair<Boolean, CharSequence> {
    override fun invoke(isLoading: Boolean): Pair<Boolean, CharSequence> {
        return isLoading to message
    }
}
