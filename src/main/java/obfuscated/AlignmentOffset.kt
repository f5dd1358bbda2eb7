/*
 * Positions content at the anchor's top-left corner shifted by a fixed packed offset, then keeps
 * each coordinate inside the window through PositionUtils.coerceInWindow.
 */
package obfuscated

import androidx.compose.ui.unit.LayoutDirection

internal class AlignmentOffset(
    private val offset: Long
) : AlignmentProvider {

    override fun align(
        anchor: PixelRect,
        windowSize: Long,
        direction: LayoutDirection,
        contentSize: Long
    ): Long {
        // The offset is unpacked with x in the high 32 bits and y in the low 32 bits, as are
        // windowSize and contentSize. For example, x=10 and y=20 arrive as (10 shl 32) or 20.
        val offsetX = (offset shr 32).toInt()
        val offsetY = (offset and 0xFFFFFFFFL).toInt()
        return StringResources.packInts(
            PositionUtils.coerceInWindow(anchor.left + offsetX, (contentSize shr 32).toInt(), (windowSize shr 32).toInt(), direction == LayoutDirection.Ltr),
            PositionUtils.coerceInWindow(anchor.top + offsetY, (contentSize and 0xFFFFFFFFL).toInt(), (windowSize and 0xFFFFFFFFL).toInt(), true)
        )
    }
}
