/*
 * Turns each edited email text into a ChangeEmailAddressAction and hands it to the captured event
 * sink.
 */
package de.talvovio.meincongstar.features.contactdata

import kotlin.jvm.internal.Lambda

internal class EmailChangeLambda(private val onEvent: (ChangeContactDataAction) -> Unit) :
    Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        onEvent(ChangeContactDataAction.ChangeEmailAddressAction(it))
    }
}
