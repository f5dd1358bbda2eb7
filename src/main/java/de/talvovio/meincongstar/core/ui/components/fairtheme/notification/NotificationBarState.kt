/*
 * One bar notification: text as a string or string resource, a tinted icon, an optional bound
 * screen and a dismiss callback taking a Boolean.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.notification

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

data class NotificationBarState(
    val message: String? = null,
    val messageResId: Int? = null,
    @param:StringRes val contentDescriptionPrefixResId: Int,
    @param:DrawableRes val iconId: Int,
    val iconColor: Color,
    val boundToScreen: String?,
    val onDismiss: (Boolean) -> Unit = {},
)
