/*
 * Replaces the screen's dialog state with an error dialog whose buttons send the OK and cancel
 * events.
 */
package de.talvovio.meincongstar.features.options

import de.talvovio.meincongstar.core.ui.components.DialogState
import obfuscated.DialogButton

internal fun OptionsViewModel.onLoadDataFailed(throwable: Throwable) {
    stateOverride.value = DialogState.ErrorDialogState(
        positiveButton = DialogButton(
            onClick = OptionsEvent.OnErrorOkClick
        ),
        negativeButton = DialogButton(
            onClick = OptionsEvent.OnErrorCancelClick
        )
    )
}
