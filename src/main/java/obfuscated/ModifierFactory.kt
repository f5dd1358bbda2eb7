/*
 * Declares one method mapping a nullable Compose Modifier, weight and fill flag to another.
 */
package obfuscated

import androidx.compose.ui.Modifier

interface ModifierFactory {

    fun applyModifier(modifier: Modifier?, weight: Float, fill: Boolean): Modifier?

}
