/*
 * Renders a scrollable bottom sheet that lists navigation items and then a logout button, and
 * reports every tap to the caller's onEvent as a BottomSheetEvent. BottomSheetContent walks
 * uiState.items in order and wraps each one in BottomSheetItemView, which sends that item's route.
 * The logout button sends the fixed route "logout" through the same event type. Focus is fenced at
 * both ends: up or previous from the first item, and down or next from the logout button, all lead
 * to FocusRequester.BottomNavigationEnd. The caller owns logoutButtonFocusRequester and can use it
 * to move focus into the sheet.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import de.talvovio.meincongstar.core.ui.LocalDebouncer
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.BottomSheetItem
import obfuscated.BottomSheetState

@Composable
fun BottomSheetContent(
    uiState: BottomSheetState,
    logoutButtonFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    onEvent: (BottomSheetEvent) -> Unit
) {
    // Clip comes before background, so the fill takes the rounded top corners. Padding comes after
    // background, so the top padding area is also painted.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fillMaxSize()
            .clip(
                RoundedCornerShape(
                    topStart = FairTheme.dimensions.cornerRadius,
                    topEnd = FairTheme.dimensions.cornerRadius
                )
            )
            .background(FairTheme.colors.background)
            .padding(
                top = FairTheme.spacing.sheetTopPadding,
            )
    ) {
        // The itemSpacing gap applies only between items. The gap between the last item and the
        // logout button comes from the button's own top padding.
        Column(
            verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.itemSpacing)
        ) {
            uiState.items.forEachIndexed { index, bottomSheetItem ->

                // The first item sends focus moving upwards to the bottom navigation
                val interceptUpDownKeyEventsModifier = if (index == 0) {
                    Modifier.focusProperties {
                        up = FocusRequester.BottomNavigationEnd
                        previous = FocusRequester.BottomNavigationEnd
                    }
                } else {
                    // Every other item keeps default focus ordering with its neighbours. If items
                    // is empty, no element redirects focus upwards.
                    Modifier
                }

                // The click lambda captures this iteration's item. A row whose route is r
                // therefore emits SheetMenuItemClicked(r).
                BottomSheetItemView(
                    item = bottomSheetItem,
                    modifier = interceptUpDownKeyEventsModifier,
                    onClick = {
                        onEvent(
                            BottomSheetEvent.SheetMenuItemClicked(bottomSheetItem.route)
                        )
                    }
                )
            }
        }

        // The logout button reuses SheetMenuItemClicked with the literal "logout", so the handler
        // tells it apart only by that string.
        LogoutButton(
            modifier = Modifier
                .focusRequester(logoutButtonFocusRequester)
                .focusProperties {
                    // This mirrors the first item's up and previous targets, so leaving the sheet
                    // from either end reaches the same focus target.
                    down = FocusRequester.BottomNavigationEnd
                    next = FocusRequester.BottomNavigationEnd
                }
            ,
            onEvent = {
                onEvent(
                    BottomSheetEvent.SheetMenuItemClicked("logout")
                )
            }
        )
    }
}

/**
 * Draws one row with a tinted icon, a spacer and a single-line ellipsized label. The whole row is
 * the click target.
 */
@Composable
fun BottomSheetItemView(
    item: BottomSheetItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The source is remembered so it survives recomposition. The same instance feeds both
    // clickable and the hover collection, so hover reflects the pointer over the whole row.
    val interactionSource = remember { MutableInteractionSource() }
    val debouncer = LocalDebouncer.current
    val text = stringResource(item.text)
    val isHovered = interactionSource.collectIsHoveredAsState()
    // Selected or hovered gives the selected colour, and it applies to both the icon tint and the
    // text. For example, an unselected row under the pointer turns selected-coloured until the
    // pointer leaves.
    val color = if (item.isSelected || isHovered.value) {
        FairTheme.colors.selectedColor
    } else {
        FairTheme.colors.unselectedColor
    }
    // A fixed trailingIcon ignores the selection state. It also marks the item as an external link in
    // the content description below.
    val iconResId = item.trailingIcon
        ?: if (item.isSelected) item.selectedIcon else item.unselectedIcon

    // Append external link description if needed
    val contentDescription = if (item.trailingIcon != null) {
        // The resource is read only when trailingIcon is set. For a label X the result is
        // "Navigation zu X, " followed by that string, and otherwise just "Navigation zu X".
        val externalLinkDescription =
            stringResource(R.string.content_description_external_link)
        "Navigation zu $text, $externalLinkDescription"
    } else {
        "Navigation zu $text"
    }

    // The test tags are built from the resolved, localized label, so tests must match the text
    // shown in the current locale.
    Row(
        modifier = modifier
            .testTag("test tag bottom item $text")
            .fillMaxWidth()
            .padding(
                horizontal = FairTheme.spacing.itemSpacing
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    if (debouncer.isValidClick) {
                        // This runs only when the debouncer accepts the click. Rejected clicks are
                        // dropped with no event. With indication set to null there is no ripple,
                        // so the colour change is the only visual feedback.
                        onClick()
                    }
                },
            )
            .semantics {
                // The button role makes accessibility services announce the row as a button. The
                // spoken description comes from the image's contentDescription.
                this.role = Role.Button
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is sized with itemSpacing, the same dimension used for the row's horizontal
        // padding and the gap between items.
        Image(
            painter = painterResource(iconResId),
            contentDescription = contentDescription,
            modifier = Modifier
                .size(FairTheme.spacing.itemSpacing)
                .testTag("test tag bottom icon $text"),
            colorFilter = ColorFilter.tint(color),
        )
        Spacer(modifier = Modifier.width(FairTheme.spacing.iconTextSpacing))
        Text(
            text = text,
            modifier = Modifier.testTag(text),
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = FairTheme.typography.titleText
        )
    }

}
