/*
 * Draws a modal loading dialog with a centered spinner above a message, inside a rounded panel
 * that uses the theme's progressDialog colors. MainTheme wraps everything so the theme values
 * resolve inside the dialog. Dialog owns the window and routes dismiss requests to onDismiss
 * according to properties.
 */
package de.talvovio.meincongstar.core.ui.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.SpacerRow
import de.talvovio.penny.R
import obfuscated.FairTheme

/**
 * By default a tap outside does not dismiss, and a back press reaches onDismiss, which does
 * nothing unless the caller passes one. A null message shows the progress_dialog_message resource.
 */
@Composable
fun ProgressDialog(
    onDismiss: () -> Unit = {},
    message: String? = null,
    properties: DialogProperties = DialogProperties(dismissOnClickOutside = false),
) {
    MainTheme {
        Dialog(
            onDismissRequest = onDismiss,
            properties = properties
        ) {
            val colors = FairTheme.colors.progressDialog
            // The outer 16dp padding keeps the panel off the window edges, and the test tag lets
            // UI tests find the dialog.
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .testTag("progress dialog"),
                contentAlignment = Alignment.Center
            ) {
                // The background comes before the padding, so it fills the whole full-width panel,
                // and the 24dp/16dp padding insets only the content.
                Column(
                    modifier = Modifier
                        .background(colors.background, RoundedCornerShape(FairTheme.dimensions.cornerRadius))
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 16.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = colors.indicator
                    )
                    SpacerRow(24.dp)
                    Text(
                        text = message ?: stringResource(id = R.string.progress_dialog_message),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        color = colors.text,
                        style = FairTheme.typography.body
                    )
                }
            }
        }
    }
}
