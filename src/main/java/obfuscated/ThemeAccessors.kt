/*
 * Reads the current colors, typography and shapes by calling A on a composer with a key and
 * casting the result; a value of another type throws ClassCastException.
 */
package obfuscated

import androidx.compose.material.ColorsKt
import androidx.compose.material.ShapesKt
import androidx.compose.material.TypographyKt

object ThemeAccessors {
    @JvmStatic
    fun colors(composer: androidx.compose.runtime.b): Colors =
        composer.A(ColorsKt.a) as Colors

    @JvmStatic
    fun typography(composer: androidx.compose.runtime.b): Typography =
        composer.A(TypographyKt.b) as Typography

    @JvmStatic
    fun shapes(composer: androidx.compose.runtime.b): ThemeParams =
        composer.A(ShapesKt.a) as ThemeParams
}
