/*
 * App bar constants: a spacing of 4f and a padding value.
 */
package obfuscated

import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.material.AppBarKt

object AppBarDefaults {
    val Spacing = 4f
    val ContentPadding = PaddingKt.b(AppBarKt.b, AppBarKt.b, 0.0f, 10)
}
