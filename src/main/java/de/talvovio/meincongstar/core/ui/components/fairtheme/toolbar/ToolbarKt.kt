package de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar

import androidx.annotation.StringRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow

import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.core.util.findActivity
import de.talvovio.penny.R

import obfuscated.ConfigProvider
import obfuscated.DebugMenuHandler
import obfuscated.FairTheme
import obfuscated.horizontalScreenPadding

/**
 * A top app bar for the application.
 *
 * @param title The title of the top app bar, e.g. "Rechnungen".
 *
 * @param subtitle The subtitle of the top app bar. This will be shown only if provided.
 *
 * @param navigationIcon The navigation icon of the top app bar. Defaults to icon for back
 * navigation. This will be only visible if an up navigation is available.
 *
 * @param upNavigationHandler Provide this to handle a up navigation via navigation icon.
 * If not provided the up navigation of the [MainActivity] is used, if it can navigate up.
 *
 * @param actions Provide this to add actions to the top bar.
 *
 * @param titleStyle The [TextStyle] for the title.
 *
 * @param subtitleStyle The [TextStyle] for the subtitle.
 *
 * @param backgroundColor The background color of the top app bar.
 *
 * @param titleContentDescription The content description for the title, if not empty.
 *
 * @param subtitleContentDescription The content description for the subtitle, if not empty.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Toolbar(
    title: String = "",
    subtitle: String? = null,
    navigationIcon: ImageVector = ImageVector.vectorResource(id = R.drawable.ic_back_white),
    upNavigationHandler: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    titleStyle: TextStyle = FairTheme.typography.toolbarTitle,
    subtitleStyle: TextStyle = FairTheme.typography.toolbarSubtitle,
    backgroundColor: Color = FairTheme.colors.primary80,
    titleContentDescription: String? = null,
    subtitleContentDescription: String? = null
) {
    val isPreview = LocalInspectionMode.current
    // Preview rendering never reads ConfigProvider, and the debug long click is always off there.
    val debugMode = if (isPreview) false else ConfigProvider.getConfig().isDebug
    val context = LocalContext.current
    val activity = context.findActivity()

    var onUpNavigation = upNavigationHandler

    // A caller-supplied handler always wins. Otherwise up navigation falls back to the
    // MainActivity nav controller, and only when its navigation state can navigate up; in any
    // other activity the handler stays null and no icon is shown.
    if (onUpNavigation == null) {
        if (activity is MainActivity) {
            if (activity.navController.getCurrentBackStack().size > 1) {
                onUpNavigation = { activity.navController.popBackStack() }
            }
        }
    }

    val debugMenuHandler: DebugMenuHandler = inject()

    // In debug builds a long click on the title opens the debug menu
    val titleModifier = if (debugMode) {
        Modifier
            .combinedClickable(
                interactionSource = remember {
                    MutableInteractionSource()
                },
                indication = null,
                onLongClick = {
                    debugMenuHandler.openDebugMenu(context) {}
                },
                onClick = {}
            )
    } else {
        Modifier
    }

    TopAppBar(
        title = {
            Column {
                Text(
                    text = title,
                    style = titleStyle.copy(color = FairTheme.colors.white),
                    modifier = titleModifier
                        .testTag("test_tag_toolbar")
                        .semantics {
                            // With a null or empty description nothing is set, so accessibility
                            // falls back to the title text itself.
                            if (!titleContentDescription.isNullOrEmpty()) {
                                contentDescription = titleContentDescription
                            }
                        },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // A null subtitle adds no second line, but an empty string still renders an empty
                // Text.
                subtitle?.let {
                    Text(
                        text = it,
                        style = subtitleStyle.copy(color = FairTheme.colors.white),
                        modifier = Modifier
                            .testTag("test_tag_toolbar_subtitle")
                            .semantics {
                                if (!subtitleContentDescription.isNullOrEmpty()) {
                                    contentDescription = subtitleContentDescription
                                }
                            }
                    )
                }
            }
        }, navigationIcon = if (isPreview || onUpNavigation != null) {
            {
                IconButton(
                    onClick = onUpNavigation ?: {},
                    modifier = Modifier.testTag("test_tag_navigate_up")
                ) {
                    Icon(
                        imageVector = navigationIcon,
                        contentDescription = "Zur\u00fcck",
                        tint = FairTheme.colors.white
                    )
                }
            }
        } else {
            null
        }, actions = {
            Box(
                modifier = Modifier
                    .padding(end = horizontalScreenPadding() - FairTheme.dimensions.touchPadding)
            ) {
                actions(this@TopAppBar)
            }
        },
        backgroundColor = backgroundColor,
        elevation = FairTheme.elevation.toolbar
    )
}

@Composable
fun Toolbar(@StringRes titleResId: Int) {
    // All other parameters keep their defaults, including the up navigation fallback.
    Toolbar(title = stringResource(titleResId))
}
