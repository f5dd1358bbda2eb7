/*
 * Wraps each edited street text in a ChangeStreetAction and forwards it to the captured event
 * sink.
 */
package de.talvovio.meincongstar.features.contactdata

import kotlin.jvm.internal.Lambda

internal class StreetChangeLambda(private val onEvent: (ChangeContactDataAction) -> Unit) :
    Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        onEvent(ChangeContactDataAction.ChangeStreetAction(it))
    }
}
