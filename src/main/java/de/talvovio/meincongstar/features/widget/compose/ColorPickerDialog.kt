/*
 * Shows a modal colour picker while the caller-owned openDialog flag is true. Moving the picker
 * circle changes only a pending colour. The confirm button hands that colour to onButtonClick as
 * an ARGB Int and then closes the dialog. The caller opens the dialog by setting openDialog to
 * true, and gets the result only through onButtonClick.
 */
package de.talvovio.meincongstar.features.widget.compose

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.MainTheme as ComposeMainTheme
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.penny.R

@Composable
internal fun showColorPickerDialog(
    currentColor: Color,
    backgroundColor: Color = Color.Black,
    openDialog: MutableState<Boolean>,
    title: String,
    onButtonClick: (Int) -> Unit,
) {
    // Holds the picked colour until the dialog is confirmed
    val newColor = remember(currentColor) {
        // Keyed on currentColor, so opening the picker for another colour resets the pending pick.
        mutableStateOf(currentColor)
    }

    // Nothing is composed while the flag is false, but the remembered pending colour sits outside
    // this check. It therefore survives between openings until currentColor changes.
    if (openDialog.value) {

        // On confirm, the callback runs before the flag is cleared, so the caller gets the colour
        // while the dialog is still marked open. toArgb packs the pending Compose colour into a
        // single ARGB Int.
        ComposeMainTheme {
            // Dismissing resets the pending colour and closes the dialog; onButtonClick is not
            // called, so the pick is dropped.
            AlertDialog(
                onDismissRequest = {
                    newColor.value = currentColor
                    openDialog.value = false
                },
                confirmButton = {
                    PrimaryButton(
                        textId = R.string.data_consumption_widget_finish_color_picker,
                        testTag = "data consumption color picker config",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            onButtonClick(newColor.value.toArgb())
                            openDialog.value = false
                        },
                    )
                },
                modifier = Modifier.fillMaxSize(),
                text = {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The title sits above the picker in the centred column and uses the h4
                        // style of the Material 2 typography.
                        Text(
                            text = title,
                            style = MaterialTheme.typography.h4,
                        )
                        // The circle starts from currentColor, not from the pending pick. It
                        // reports each change as a hex string that is parsed back into a colour,
                        // so "#FF0000" becomes opaque red. The background is applied before the
                        // padding, so the 42dp top and bottom bands also show backgroundColor.
                        // heightIn caps the whole box at 400dp, which leaves the circle itself at
                        // most 316dp.
                        ColorPickerCircle(
                            modifier =
                            Modifier
                                .background(backgroundColor)
                                .heightIn(Dp.Hairline, 400.dp)
                                .padding(top = 42.dp, bottom = 42.dp),
                            initialColor = currentColor,
                            onColorChanged = { _, hex ->
                                newColor.value = Color(AndroidColor.parseColor(hex))
                            },
                        )
                    }
                },
                containerColor = backgroundColor,
            )
        }
    }
}
