/*
 * Turns a tapped phone number into a TapHotlineButtonAction that also carries the captured
 * context, then sends that action to the event sink.
 */
package de.talvovio.meincongstar.features.contactdata

import android.content.Context
import kotlin.jvm.internal.Lambda

internal class HotlineButtonLambda(
    private val context: Context,
    private val onEvent: (ChangeContactDataAction) -> Unit
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(number: String) {
        onEvent(ChangeContactDataAction.TapHotlineButtonAction(phoneNumber = number, context = context))
    }
}
