/*
 * Supplies container, content and border ColorState values during composition; the container color
 * depends only on enabled, while content and border also depend on checked.
 */
package obfuscated

import androidx.compose.runtime.Composer

interface TransitionColorFactory {

    fun createContainerColor(
        enabled: Boolean,
        composer: Composer
    ): ColorState

    fun createContentColor(
        enabled: Boolean,
        checked: Boolean,
        composer: Composer
    ): ColorState

    fun createBorderColor(
        enabled: Boolean,
        checked: Boolean,
        composer: Composer
    ): ColorState

}
