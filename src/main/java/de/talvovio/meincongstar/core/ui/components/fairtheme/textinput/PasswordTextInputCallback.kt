/*
 * A single shared callback from String to Unit; calling it has no effect.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

internal object PasswordTextInputCallback : Function1<String, Unit> {

    override fun invoke(it: String) {
    }
}
