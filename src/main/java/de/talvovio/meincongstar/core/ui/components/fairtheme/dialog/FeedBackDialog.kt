/*
 * Shows a modal dialog with a centred title above a vertical stack of tappable text rows, one row
 * per feedback item, with thin lines between rows. FeedBackDialog wraps everything in
 * FairThemeContainer and opens a Compose Dialog. For each item, in list order, it builds a
 * FeedBackButtons row from the item's text, click callback and icon flag. A row runs only its
 * item's callback, and nothing in this code closes the dialog after a click. Test tags are built
 * from the item text so tests can find each row and its icon.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.penny.R

import obfuscated.FairTheme
import obfuscated.FeedBackItem

/**
 * The cancelable flag controls both back-press and outside-tap dismissal. With the default false,
 * neither gesture requests dismissal, so onDismiss is not reached that way. The dialog then stays
 * until the caller stops composing it, for example from an item's callback.
 */
@Composable
fun FeedBackDialog(
    title: String,
    feedbackActions: List<FeedBackItem>,
    cancelable: Boolean = false,
    onDismiss: () -> Unit = {}
) {
    FairThemeContainer {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                dismissOnBackPress = cancelable,
                dismissOnClickOutside = cancelable
            )
        ) {
            // Horizontal padding on the outer Box keeps the rounded card inset from the window
            // edges. The card fills the width that remains.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("dialog")
                    .padding(horizontal = FairTheme.dimensions.xl)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            FairTheme.colors.background,
                            RoundedCornerShape(FairTheme.corners.dialog)
                        )
                        .align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The title has only top padding, and the gap below it comes from
                    // SpacerColumn.
                    Text(
                        text = title,
                        modifier = Modifier
                            .padding(top = FairTheme.dimensions.xl)
                            .testTag("error dialog title"),
                        color = FairTheme.colors.greyDark100,
                        textAlign = TextAlign.Center,
                        style = FairTheme.typography.modal5
                    )
                    SpacerColumn(FairTheme.dimensions.m)
                    // An empty list shows only the title. In that case last() is never called,
                    // because the loop body does not run.
                    feedbackActions.forEach { item ->
                        FeedBackButtons(
                            text = item.text,
                            onClick = item.onFeedBackItemClick,
                            testTag = "app feedback button ${item.text}",
                            showLeavingAppIconOnConfirmButton = item.showLeavingAppIconOnConfirmButton
                        )
                        // Separator line between the buttons, not after the last one
                        if (feedbackActions.last() != item) {
                            // The separator is a full-width strip of height xxs filled with
                            // greyAlpha20. With three items, two strips are drawn.
                            Spacer(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(FairTheme.dimensions.xxs)
                                    .background(FairTheme.colors.greyAlpha20)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A single centred row renders one action and takes its text, callback and test tag from the
 * caller.
 */
@Composable
fun FeedBackButtons(
    text: String,
    onClick: () -> Unit,
    testTag: String,
    showLeavingAppIconOnConfirmButton: Boolean = false
) {
    // The click modifier comes before padding, so the vertical padding is part of the tappable
    // area.
    Row(
        modifier = Modifier
            .debounceClickable {
                onClick()
            }
            .padding(vertical = FairTheme.dimensions.s)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text colour comes from a copy of the sm2 style with greyAlpha100. The icon below
        // uses the same colour as its tint, so the two match.
        Text(
            text = text,
            modifier = Modifier.testTag(testTag),
            textAlign = TextAlign.Center,
            style = FairTheme.typography.sm2.copy(
                color = FairTheme.colors.greyAlpha100
            )
        )

        // The icon follows the text with start padding m. Its tag appends " icon" to the row's
        // tag, giving for example "app feedback button Open icon".
        if (showLeavingAppIconOnConfirmButton) {
            Image(
                painter = painterResource(R.drawable.fair_external_link),
                contentDescription = stringResource(R.string.content_description_external_link_icon),
                modifier = Modifier
                    .padding(start = FairTheme.dimensions.m)
                    .testTag("$testTag icon"),
                colorFilter = ColorFilter.tint(FairTheme.colors.greyAlpha100)
            )
        }
    }
}
