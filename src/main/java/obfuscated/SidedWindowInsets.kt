/*
 * Restricts a wrapped insets value to chosen sides. Each side's query passes through to the
 * wrapped insets only when that side's flag shares bits with the sides bitmask, and returns 0
 * otherwise. Horizontal sides choose their flag by layout direction, so the same mask can select
 * different physical sides in Ltr and Rtl.
 */
package obfuscated

import androidx.compose.foundation.layout.q
import androidx.compose.ui.unit.LayoutDirection

internal class SidedWindowInsets(
    insets: PlatformInsets,
    private val sides: Int
) : q {
    /**
     * The constructor's PlatformInsets is stored under the q type; equals and hashCode compare
     * this wrapped value together with sides.
     */
    private val insets: q = insets

    override fun a(density: Density, layoutDirection: LayoutDirection): Int {
        // Example: if sides shares bits with LEFT_LTR but not with LEFT_RTL, a returns the wrapped
        // value in Ltr and 0 in Rtl.
        val sideFlag = when (layoutDirection) {
            LayoutDirection.Ltr -> InsetSides.LEFT_LTR
            LayoutDirection.Rtl -> InsetSides.LEFT_RTL
        }
        return if ((sideFlag and sides) != 0) insets.a(density, layoutDirection) else 0
    }

    override fun b(density: Density): Int {
        val sideFlag = InsetSides.Top
        return if ((sideFlag and sides) != 0) insets.b(density) else 0
    }

    override fun d(density: Density, layoutDirection: LayoutDirection): Int {
        val sideFlag = when (layoutDirection) {
            LayoutDirection.Ltr -> InsetSides.RIGHT_LTR
            LayoutDirection.Rtl -> InsetSides.RIGHT_RTL
        }
        return if ((sideFlag and sides) != 0) insets.d(density, layoutDirection) else 0
    }

    override fun c(density: Density): Int {
        val sideFlag = InsetSides.Bottom
        return if ((sideFlag and sides) != 0) insets.c(density) else 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SidedWindowInsets) {
            return false
        }
        return insets == other.insets && sides == other.sides
    }

    override fun hashCode(): Int {
        return insets.hashCode() * 31 + sides.hashCode()
    }

    override fun toString(): String {
        val sidesText = StringBuilder()
        // A name is appended only when every bit of its flag is set, in the order Start, Left,
        // Top, End, Right, Bottom.
        if ((sides and InsetSides.Start) == InsetSides.Start) {
            InsetSides.appendSide("Start", sidesText)
        }
        if ((sides and InsetSides.Left) == InsetSides.Left) {
            InsetSides.appendSide("Left", sidesText)
        }
        if ((sides and InsetSides.Top) == InsetSides.Top) {
            InsetSides.appendSide("Top", sidesText)
        }
        if ((sides and InsetSides.End) == InsetSides.End) {
            InsetSides.appendSide("End", sidesText)
        }
        if ((sides and InsetSides.Right) == InsetSides.Right) {
            InsetSides.appendSide("Right", sidesText)
        }
        if ((sides and InsetSides.Bottom) == InsetSides.Bottom) {
            InsetSides.appendSide("Bottom", sidesText)
        }
        // Produces text of the form (insets only WindowInsetsSides(names)).
        return StringBuilder().apply {
            append('(')
            append(insets)
            append(" only ")

            append(StringBuilder("WindowInsetsSides(").append(sidesText.toString()).append(')').toString())

            append(')')
        }.toString()
    }
}
