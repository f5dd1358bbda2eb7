/*
 * Builds a themed modal dialog with a centered title, a message, and one or two stacked text
 * buttons. FairThemeDialog puts a Compose Dialog inside FairThemeContainer and lays out a rounded
 * surface column. It hands the text block to DialogContent and the buttons to ErrorDialogButtons.
 * ErrorRetryDialog is a preset that puts a retry label and handler on the confirm button. The
 * cancel button appears only when onCancel is non-null, and back presses or outside taps close the
 * dialog only when cancelable is true, which calls onDismiss rather than onCancel.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.dialog

import androidx.annotation.StringRes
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.penny.R
import obfuscated.FairTheme

/**
 * Title and button labels arrive as string resource ids and are resolved here, while text is
 * already a string. The buttons only call onConfirm or onCancel and do not close the dialog
 * themselves, so it stays on screen until the caller stops composing it.
 */
@Composable
fun FairThemeDialog(
    text: String,
    modifier: Modifier = Modifier,
    @StringRes title: Int = R.string.error_dialog_header,
    @StringRes confirmTextId: Int = R.string.dialog_positive,
    @StringRes cancelTextId: Int = R.string.dialog_negative,
    onConfirm: () -> Unit = {},
    showLeavingAppIconOnConfirmButton: Boolean = false,
    onCancel: (() -> Unit)? = null,
    onDismiss: () -> Unit = {},
    showLeavingAppIconOnDismissButton: Boolean = false,
    cancelable: Boolean = false,
) {
    FairThemeContainer {
        // Both dismiss flags follow cancelable, so with the default false the user can leave only
        // through a button. With true, a back press or outside tap calls onDismiss, which is a
        // separate callback from onCancel.
        Dialog(
            properties = DialogProperties(
                dismissOnBackPress = cancelable,
                dismissOnClickOutside = cancelable
            ),
            onDismissRequest = onDismiss,
        ) {
            // The caller's modifier comes first in the chain, and the horizontal section spacing
            // after it insets the card from the edges of the dialog window.
            Box(
                modifier = modifier
                    .fillMaxWidth()
                    .testTag("dialog")
                    .padding(horizontal = FairTheme.spacing.sectionSpacing),
            ) {
                // The rounded surface background is drawn on this column, so the divider and
                // button rows emitted inside it sit on one card.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = FairTheme.colors.surface,
                            shape = RoundedCornerShape(FairTheme.shapes.cornerRadius),
                        )
                        .align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // DialogContent ends with its own divider, so a line always separates the
                    // message from the confirm row.
                    DialogContent(
                        title = stringResource(title),
                        text = text,
                    )
                    ErrorDialogButtons(
                        confirmTextId = confirmTextId,
                        cancelTextId = cancelTextId,
                        showLeavingAppIconOnConfirmButton = showLeavingAppIconOnConfirmButton,
                        showLeavingAppIconOnDismissButton = showLeavingAppIconOnDismissButton,
                        onConfirm = onConfirm,
                        onCancel = onCancel,
                    )
                }
            }
        }
    }
}

/**
 * The Spacer is emitted after the inner Column, not inside it, so it lands in the caller's column
 * and spans the full card width instead of the padded content width.
 */
@Composable
fun DialogContent(
    title: String,
    text: String
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = FairTheme.spacing.contentPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            modifier = Modifier
                .padding(
                    top = FairTheme.spacing.sectionSpacing
                )
                .testTag("error dialog title"),
            text = title,
            color = FairTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            style = FairTheme.typography.headingSmall,
        )

        // The message gets contentPadding on the sides and top but the larger sectionSpacing
        // below. Together with the outer column's horizontal contentPadding, this insets it twice
        // on each side.
        Text(
            modifier = Modifier
                .padding(
                    start = FairTheme.spacing.contentPadding,
                    top = FairTheme.spacing.contentPadding,
                    end = FairTheme.spacing.contentPadding,
                    bottom = FairTheme.spacing.sectionSpacing
                )
                .testTag("error dialog text"),
            text = text,
            color = FairTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            style = FairTheme.typography.body,
        )
    }

    // Divider below the text block
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(FairTheme.spacing.dividerHeight)
            .background(FairTheme.colors.border)
    )
}

/**
 * onCancel is required here, so the cancel button is always shown. cancelable stays false and
 * onDismiss keeps its empty default, so the dialog cannot be dismissed without a button.
 */
@Composable
fun ErrorRetryDialog(
    onRetry: () -> Unit,
    text: String = stringResource(R.string.error_dialog_message),
    @StringRes cancelTextId: Int = R.string.dialog_negative,
    onCancel: () -> Unit
) {
    FairThemeDialog(
        text = text,
        confirmTextId = R.string.dialog_retry,
        cancelTextId = cancelTextId,
        onConfirm = onRetry,
        onCancel = onCancel
    )
}

/**
 * Both rows are emitted straight into the caller's column without a wrapper, so they stack under
 * the content. The confirm row is always shown, and the cancel row only when a handler exists.
 */
@Composable
private fun ErrorDialogButtons(
    @StringRes confirmTextId: Int,
    @StringRes cancelTextId: Int,
    showLeavingAppIconOnConfirmButton: Boolean,
    showLeavingAppIconOnDismissButton: Boolean,
    onConfirm: () -> Unit,
    onCancel: (() -> Unit)?,
) {
    // debounceClickable comes before padding in the chain, so the click area covers the vertical
    // padding as well as the label.
    Row(
        modifier = Modifier
            .debounceClickable(onClick = { onConfirm() })
            .padding(
                vertical = FairTheme.spacing.contentPadding
            )
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Text(
            modifier = Modifier.testTag("confirm button"),
            text = stringResource(confirmTextId),
            textAlign = TextAlign.Center,
            style = FairTheme.typography.buttonPrimary.copy(
                color = FairTheme.colors.textOnInteractive
            ),
        )

        // This confirm icon has a test tag, unlike the matching icon on the cancel row.
        if (showLeavingAppIconOnConfirmButton) {
            Image(
                modifier = Modifier
                    .padding(
                        start = FairTheme.spacing.iconSpacing
                    )
                    .testTag("confirm button icon"),
                painter = painterResource(id = R.drawable.fair_external_link),
                contentDescription = stringResource(R.string.content_description_external_link_icon),
                colorFilter = ColorFilter.tint(FairTheme.colors.textOnInteractive),
            )
        }
    }

    // When onCancel is null, both the divider and the cancel row are left out, and the confirm row
    // becomes the card's last child.
    if (onCancel != null) {

        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(FairTheme.spacing.dividerHeight)
                .background(FairTheme.colors.border)
        )

        // The bottom corners are clipped with the card's corner radius so the last row matches the
        // rounded card. Vertical padding sits on the Text here rather than on the Row as in the
        // confirm row.
        Row(
            modifier = Modifier
                .debounceClickable(onClick = { onCancel() })
                .clip(
                    RoundedCornerShape(
                        bottomEnd = FairTheme.shapes.cornerRadius,
                        bottomStart = FairTheme.shapes.cornerRadius
                    )
                )
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(
                modifier = Modifier
                    .padding(
                        vertical = FairTheme.spacing.contentPadding
                    )
                    .testTag("cancel button"),
                text = stringResource(cancelTextId),
                textAlign = TextAlign.Center,
                style = FairTheme.typography.buttonSecondary.copy(
                    color = FairTheme.colors.textOnInteractive
                ),
            )

            // Shown only when showLeavingAppIconOnDismissButton is set, tinted to the button text
            // color, and it has no test tag.
            if (showLeavingAppIconOnDismissButton) {
                Image(
                    modifier = Modifier
                        .padding(
                            start = FairTheme.spacing.iconSpacing
                        ),
                    painter = painterResource(id = R.drawable.fair_external_link),
                    contentDescription = stringResource(R.string.content_description_external_link_icon),
                    colorFilter = ColorFilter.tint(FairTheme.colors.textOnInteractive),
                )
            }
        }
    }
}
