/*
 * Gives a node traversal index 2. Within a traversal group, it is read after the house-number node
 * (1) and before the nodes with indices 3 and 4.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as SemanticsScope
import androidx.compose.ui.semantics.traversalIndex
import kotlin.jvm.internal.Lambda

internal class ZipCodeSemanticsLambda :
    Lambda<Unit>(1), Function1<SemanticsScope, Unit> {
    override fun invoke(semantics: SemanticsScope) {
        semantics.traversalIndex = 2f
    }

    companion object {
        val instance = ZipCodeSemanticsLambda()
    }
}
