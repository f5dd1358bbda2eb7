package de.talvovio.meincongstar.features.postbox.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import obfuscated.MainTheme

// List item with the post box header followed by a themed divider
internal val PostBoxDividerItem: @Composable LazyItemScope.() -> Unit = {
    PostBoxListHeaderView()
    Divider(
        color = MainTheme.colors.divider
    )
}
