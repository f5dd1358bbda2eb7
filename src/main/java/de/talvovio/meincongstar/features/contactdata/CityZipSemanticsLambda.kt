/*
 * Gives a node traversal index 4, the highest of the address indices here. Within its traversal
 * group it is therefore read after indices 1 to 3.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.ui.semantics.SemanticsPropertyReceiver as SemanticsScope
import androidx.compose.ui.semantics.traversalIndex
import kotlin.jvm.internal.Lambda

internal class CityZipSemanticsLambda :
    Lambda<Unit>(1), Function1<SemanticsScope, Unit> {
    override fun invoke(semantics: SemanticsScope) {
        semantics.traversalIndex = 4f
    }

    companion object {
        val instance = CityZipSemanticsLambda()
    }
}
