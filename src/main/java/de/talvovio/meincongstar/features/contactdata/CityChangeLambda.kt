/*
 * Wraps each new city text in a ChangeCityAction and passes it unchanged to the captured event
 * sink.
 */
package de.talvovio.meincongstar.features.contactdata

import kotlin.jvm.internal.Lambda

internal class CityChangeLambda(private val onEvent: (ChangeContactDataAction) -> Unit) :
    Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        onEvent(ChangeContactDataAction.ChangeCityAction(it))
    }
}
