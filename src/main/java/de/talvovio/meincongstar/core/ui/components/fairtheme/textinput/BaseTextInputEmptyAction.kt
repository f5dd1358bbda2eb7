/*
 * No-op callback for when a required action should do nothing.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

internal object BaseTextInputEmptyAction : Function0<Unit> {
    override fun invoke() {
        /* No action */
    }
}
