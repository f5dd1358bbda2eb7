/*
 * Base measure policy whose four intrinsic measurements each forward to the receiver's own min or
 * max intrinsic width or height for the given extent. Because they are final, subclasses cannot
 * change them.
 */
package obfuscated

internal abstract class IntrinsicMeasurePolicy : androidx.compose.ui.layout.f {
    final override fun b(measurables: IntrinsicsScope, receiver: IntrinsicsMeasurable, extent: Int): Int = receiver.minIntrinsicHeight(extent)

    final override fun q(measurables: IntrinsicsScope, receiver: IntrinsicsMeasurable, extent: Int): Int = receiver.maxIntrinsicWidth(extent)

    final override fun C(measurables: IntrinsicsScope, receiver: IntrinsicsMeasurable, extent: Int): Int = receiver.minIntrinsicWidth(extent)

    final override fun v(measurables: IntrinsicsScope, receiver: IntrinsicsMeasurable, extent: Int): Int = receiver.maxIntrinsicHeight(extent)
}
