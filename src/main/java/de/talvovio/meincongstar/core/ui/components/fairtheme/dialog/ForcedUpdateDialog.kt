/*
 * Shows a themed modal prompt for a forced update: a rounded card holding the title and message
 * from DialogContent, with one full-width confirm row below them. The only callback the caller
 * receives is onConfirm. The test tags "dialog" and "confirm button" let UI tests find the card
 * and its action.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import obfuscated.FairTheme

@Composable
fun ForcedUpdateDialog(
    title: String,
    text: String,
    confirmText: String,
    onConfirm: () -> Unit
) {
    FairThemeContainer {
        // The dialog cannot be dismissed; only the confirm action closes it.
        Dialog(
            onDismissRequest = {}
        ) {
            // The outer Box spans the full width and its horizontal padding sets the side margin;
            // the Column draws its background inside that padding, so the margin stays
            // transparent.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("dialog")
                    .padding(horizontal = FairTheme.spacing.dialogPadding)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = FairTheme.colors.background,
                            shape = RoundedCornerShape(FairTheme.corners.dialog)
                        )
                        .align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    DialogContent(
                        title = title,
                        text = text
                    )
                    // The click modifier comes before padding, so the vertical padding is also
                    // part of the tap target, and fillMaxWidth makes the whole card width respond
                    // to taps.
                    Row(
                        modifier = Modifier
                            .debounceClickable { onConfirm() }
                            .padding(vertical = FairTheme.spacing.buttonPadding)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The button typography is copied with only its colour replaced by the
                        // accent colour, so the text keeps the theme's other button text settings.
                        Text(
                            text = confirmText,
                            modifier = Modifier.testTag("confirm button"),
                            textAlign = TextAlign.Center,
                            style = FairTheme.typography.button.copy(color = FairTheme.colors.accent)
                        )
                    }
                }
            }
        }
    }
}
