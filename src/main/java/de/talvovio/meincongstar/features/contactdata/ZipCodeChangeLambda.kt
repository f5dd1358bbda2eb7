/*
 * Wraps each edited zip-code text in a ChangeZipCodeAction and forwards it to the captured event
 * sink.
 */
package de.talvovio.meincongstar.features.contactdata

import kotlin.jvm.internal.Lambda

internal class ZipCodeChangeLambda(private val onEvent: (ChangeContactDataAction) -> Unit) :
    Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        onEvent(ChangeContactDataAction.ChangeZipCodeAction(it))
    }
}
