/*
 * Gives a node traversal index 1, the lowest address index here, so it is read first among its
 * siblings in a traversal group.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as SemanticsScope
import androidx.compose.ui.semantics.traversalIndex
import kotlin.jvm.internal.Lambda

internal class HouseNumberSemanticsLambda :
    Lambda<Unit>(1), Function1<SemanticsScope, Unit> {
    override fun invoke(semantics: SemanticsScope) {
        semantics.traversalIndex = 1f
    }

    companion object {
        val instance = HouseNumberSemanticsLambda()
    }
}
