/*
 * Wraps each edited house-number text in a ChangeHouseNumberAction and forwards it unchanged to
 * the captured event sink.
 */
package de.talvovio.meincongstar.features.contactdata

import kotlin.jvm.internal.Lambda

internal class HouseNumberChangeLambda(private val onEvent: (ChangeContactDataAction) -> Unit) :
    Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        onEvent(ChangeContactDataAction.ChangeHouseNumberAction(it))
    }
}
