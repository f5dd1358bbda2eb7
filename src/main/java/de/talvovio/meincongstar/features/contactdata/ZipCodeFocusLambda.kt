/*
 * Sets the next-focus target to the captured zip-code requester, so moving focus forward from the
 * field using this lambda lands on zip code.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import kotlin.jvm.internal.Lambda

internal class ZipCodeFocusLambda(private val zipCodeFocusRequester: FocusRequester) :
    Lambda<Unit>(1), Function1<FocusProperties, Unit> {
    override fun invoke(focus: FocusProperties) {
        focus.next = zipCodeFocusRequester
    }
}
