/*
 * Builds the sheet's logout button as an outlined, medium PrimaryButton with the localized logout
 * label. Its horizontal padding uses itemSpacing so it lines up with the item rows above it.
 * onClick forwards straight to onEvent with no debouncer here, unlike the item rows.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonColorVariant
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonStyle
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.FeatureFlags

/**
 * The caller's modifier comes first and the padding is added after it. The focus requester and
 * focus properties from BottomSheetContent therefore attach outside the padding, around the whole
 * padded button.
 */
@Composable
fun LogoutButton(
    modifier: Modifier = Modifier,
    onEvent: () -> Unit
) {
    // The color variant is read from FeatureFlags on every composition: PRIMARY when enabled,
    // otherwise SECONDARY.
    PrimaryButton(
        textId = R.string.logout,
        testTag = "test tag logout button",
        modifier = modifier
            .padding(
                start = FairTheme.spacing.itemSpacing,
                top = FairTheme.spacing.buttonTopPadding,
                end = FairTheme.spacing.itemSpacing,
                bottom = FairTheme.spacing.buttonBottomPadding
            ),
        style = PrimaryButtonStyle.OUTLINE,
        colorVariant = if (FeatureFlags.isEnabled()) PrimaryButtonColorVariant.PRIMARY else PrimaryButtonColorVariant.SECONDARY,
        size = PrimaryButtonSize.MEDIUM,
        onClick = { onEvent() }
    )
}
