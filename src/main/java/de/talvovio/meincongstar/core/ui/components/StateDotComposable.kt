/*
 * Chooses a dot for each Status. ACTIVE gets a filled dot in the active colour, while ordered,
 * activation-requested and dispatched get an outlined dot in that same colour. The inactive group
 * and the pending-inactive group each get a filled dot in their own colour, and UNKNOWN draws
 * nothing.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.penny.R

/**
 * The modifier has no default, so every caller must pass one.
 */
@Composable
fun StateDotComposable(status: Status, modifier: Modifier) {
    when (status) {
        Status.ACTIVE -> {
            StateDot(
                modifier = modifier,
                color = colorResource(R.color.option_status_active),
            )
        }

        Status.INACTIVE,
        Status.REJECTED,
        Status.BLOCKED,
        Status.TERMINATED,
        Status.CANCELED,
        Status.DEFECT,
        Status.NOT_AVAILABLE -> {
            StateDot(
                modifier = modifier,
                color = colorResource(R.color.option_status_inactive),
            )
        }

        // These use the same colour as ACTIVE and differ only in being unfilled.
        Status.ORDERED,
        Status.ACTIVATION_REQUESTED,
        Status.DISPATCHED -> {
            StateDot(
                modifier = modifier,
                color = colorResource(R.color.option_status_active),
                filled = false,
            )
        }

        Status.COMPLETED,
        Status.DEACTIVATION_REQUESTED,
        Status.TERMINATION_PLACED,
        Status.CANCELLATION_PLACED,
        Status.ABORTED,
        Status.CONTRACT_MIGRATED,
        Status.BLOCK_REQUESTED,
        Status.UNBLOCKING_REQUESTED,
        Status.EXPORTED -> {
            StateDot(
                modifier = modifier,
                color = colorResource(R.color.option_status_pending_inactive),
            )
        }

        // No composable is emitted here, so the passed modifier has no effect and takes up no
        // space.
        Status.UNKNOWN -> {
            // we can not handle this status contextually, do not show it
        }
    }
}
