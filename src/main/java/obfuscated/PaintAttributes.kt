/*
 * Describes a paint's settable attributes (alpha, shader, color, blend mode, stroke, filter
 * quality, color filter and shadow color) and exposes the backing android Paint as nativePaint.
 */
package obfuscated

import android.graphics.Paint
import android.graphics.Shader
import androidx.compose.ui.graphics.ColorFilter as ColorFilterValue

interface PaintAttributes {
    var alpha: Float
    var shader: Shader?

    val nativePaint: Paint

    val color: Long
    fun setColor(color: Int)

    fun setBlendMode(mode: Int)

    fun setStyle(style: Int)
    fun setStrokeWidth(width: Float)
    fun setStrokeMiter(miter: Float)

    fun setFilterQuality(filterQuality: Int)
    fun setColorFilter(colorFilter: ColorFilterValue?)

    fun setShadowColor(color: Long)

}
