package obfuscated

import androidx.compose.ui.graphics.Color

/** The product change's own colours: a product's headline on its page. */
object ProductChangeColors {
    val defaultBackground: Color get() = FairTheme.colors.backgroundEmphasis
    val defaultText: Color get() = FairTheme.colors.text
}

/** Whether skeletons show the extra box of the brand's optional features (their line on the page). */
fun isExtraSkeletonEnabled(): Boolean = FeatureFlags.isEnabled()
