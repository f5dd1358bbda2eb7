/*
 * Marks a node as a traversal group, so accessibility services order its children by their own
 * traversal indices before leaving it. The one shared stateless instance serves every use.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as SemanticsScope
import androidx.compose.ui.semantics.isTraversalGroup
import kotlin.jvm.internal.Lambda

internal class AddressFormSemanticsLambda :
    Lambda<Unit>(1), Function1<SemanticsScope, Unit> {
    override fun invoke(semantics: SemanticsScope) {
        semantics.isTraversalGroup = true
    }

    companion object {
        val instance = AddressFormSemanticsLambda()
    }
}
