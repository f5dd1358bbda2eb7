/*
 * Layout child that gives intrinsic sizes and returns a Placeable for constraints passed as a
 * Long.
 */
package obfuscated

import androidx.compose.ui.layout.IntrinsicMeasurable as IntrinsicsProvider

interface Measurable : IntrinsicsProvider {

    fun measure(constraints: Long): androidx.compose.ui.layout.Placeable
}
