package de.talvovio.meincongstar.features.postbox.list

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.components.Divider
import obfuscated.MarkerInterface
import obfuscated.ThemeAccessors

// List item with the post box header followed by a themed divider
internal val PostBoxDividerItem: @Composable MarkerInterface.() -> Unit = {
    PostBoxListHeaderView()
    Divider(
        color = ThemeAccessors.colors.divider
    )
}
