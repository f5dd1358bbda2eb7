/*
 * Gives a node traversal index 3. Within a traversal group, it is read after the house-number (1)
 * and zip-code (2) nodes and before index 4.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as SemanticsScope
import androidx.compose.ui.semantics.traversalIndex
import kotlin.jvm.internal.Lambda

internal class CitySemanticsLambda :
    Lambda<Unit>(1), Function1<SemanticsScope, Unit> {
    override fun invoke(semantics: SemanticsScope) {
        semantics.traversalIndex = 3f
    }

    companion object {
        val instance = CitySemanticsLambda()
    }
}
