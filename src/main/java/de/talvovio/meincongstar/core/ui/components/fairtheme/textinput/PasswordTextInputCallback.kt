package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import kotlin.jvm.internal.Lambda
import obfuscated.Function1
import obfuscated.Unit

/**
 * A callback that does nothing. Any string passed to it is ignored.
 */
internal object PasswordTextInputCallback : Lambda<Any?>(1), Function1<String, Any?> {

    override fun invoke(it: String): Any? {
        return Unit.INSTANCE
    }
}
