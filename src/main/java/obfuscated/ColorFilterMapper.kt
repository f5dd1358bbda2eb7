/*
 * Converts between platform BlendModeColorFilter objects and this code's ColorFilter. Colors go
 * through ColorConversions and blend modes through integer ids. createColorFilter turns a packed
 * Long color and an id into a platform filter. toFilterState goes the other way and keeps the
 * platform filter inside the ColorFilter it returns, so callers hold both the ids and the original
 * object.
 */
package obfuscated

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter

object ColorFilterMapper {
    // Builds a platform BlendModeColorFilter from a packed color and a blend mode id
    fun createColorFilter(color: Long, blendMode: Int): BlendModeColorFilter {
        // The Long color is packed down to an ARGB Int, because the platform constructor takes an
        // int color.
        return BlendModeColorFilter(
            ColorConversions.toArgb(color),
            BlendModeConversions.toAndroidBlendMode(blendMode)
        )
    }

    // Wraps a platform BlendModeColorFilter, mapping its android.graphics.BlendMode to a blend mode id
    fun toFilterState(filter: BlendModeColorFilter): ColorFilter = ColorFilter(
        color = ColorConversions.fromArgb(filter.color),
        blendMode = when (filter.mode) {
            // CLEAR is written as the literal 0 rather than a named id.
            BlendMode.CLEAR -> 0
            // Each branch maps one platform mode to its id; any mode not listed here reaches the
            // else branch below.
            BlendMode.SRC -> PorterDuffModeIds.Src
            BlendMode.DST -> PorterDuffModeIds.Dst
            BlendMode.SRC_OVER -> PorterDuffModeIds.SrcOver
            BlendMode.DST_OVER -> PorterDuffModeIds.DstOver
            BlendMode.SRC_IN -> PorterDuffModeIds.SrcIn
            BlendMode.DST_IN -> PorterDuffModeIds.DstIn
            BlendMode.SRC_OUT -> PorterDuffModeIds.SrcOut
            BlendMode.DST_OUT -> PorterDuffModeIds.DstOut
            BlendMode.SRC_ATOP -> PorterDuffModeIds.SrcAtop
            BlendMode.DST_ATOP -> PorterDuffModeIds.DstAtop
            BlendMode.XOR -> PorterDuffModeIds.Xor
            BlendMode.PLUS -> PorterDuffModeIds.Plus
            BlendMode.MODULATE -> PorterDuffModeIds.Modulate
            BlendMode.SCREEN -> PorterDuffModeIds.Screen
            BlendMode.OVERLAY -> PorterDuffModeIds.Overlay
            BlendMode.DARKEN -> PorterDuffModeIds.Darken
            BlendMode.LIGHTEN -> PorterDuffModeIds.Lighten
            BlendMode.COLOR_DODGE -> PorterDuffModeIds.ColorDodge
            BlendMode.COLOR_BURN -> PorterDuffModeIds.ColorBurn
            BlendMode.HARD_LIGHT -> PorterDuffModeIds.HardLight
            BlendMode.SOFT_LIGHT -> PorterDuffModeIds.SoftLight
            BlendMode.DIFFERENCE -> PorterDuffModeIds.Difference
            BlendMode.EXCLUSION -> PorterDuffModeIds.Exclusion
            BlendMode.MULTIPLY -> PorterDuffModeIds.Multiply
            BlendMode.HUE -> PorterDuffModeIds.Hue
            BlendMode.SATURATION -> PorterDuffModeIds.Saturation
            BlendMode.COLOR -> PorterDuffModeIds.Color
            // For example, a filter built with BlendMode.LUMINOSITY comes back with
            // PorterDuffModeIds.Luminosity and its color expanded again by fromArgb.
            BlendMode.LUMINOSITY -> PorterDuffModeIds.Luminosity
            else -> {
                // Any other blend mode falls back to source-over
                PorterDuffModeIds.SrcOver
            }
        },
        filter
    )
}
