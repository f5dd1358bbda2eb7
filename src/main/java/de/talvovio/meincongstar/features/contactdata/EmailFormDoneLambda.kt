/*
 * Takes no input and sends the single shared TapDoneButtonAction to the captured event sink on
 * every call.
 */
package de.talvovio.meincongstar.features.contactdata

import kotlin.jvm.internal.Lambda

internal class EmailFormDoneLambda(private val onEvent: (ChangeContactDataAction) -> Unit) :
    Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        onEvent(ChangeContactDataAction.TapDoneButtonAction)
    }
}
