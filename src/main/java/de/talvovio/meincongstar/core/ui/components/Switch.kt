package de.talvovio.meincongstar.core.ui.components

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import obfuscated.FairTheme

/** A switch with its label: the text [title], whether it is [checked], and its test tag. */
data class SwitchState(
    @StringRes val title: Int,
    val checked: Boolean,
    val testTag: String,
)

/**
 * A labelled switch row; tapping the row or the switch reports the new value to [onToggle], and
 * the row shows what [state] says until the caller changes it.
 */
@Composable
fun Switch(
    state: SwitchState,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .toggleable(value = state.checked, role = Role.Switch, onValueChange = onToggle)
            .testTag(state.testTag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(state.title),
            style = FairTheme.typography.body,
            color = FairTheme.colors.textPrimary,
            modifier = Modifier.weight(1f),
        )
        androidx.compose.material.Switch(checked = state.checked, onCheckedChange = null)
    }
}
