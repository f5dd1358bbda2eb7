package obfuscated

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.penny.R

/**
 * The icon and the label a contract's or an option's state is shown with.
 */
object StatusMapper {

    /** Green for an active one, orange while a change is pending, grey for all others. */
    @JvmStatic
    @DrawableRes
    fun iconRes(status: Status): Int = when (status) {
        Status.ACTIVE -> R.drawable.status_active
        Status.ORDERED, Status.TERMINATION_PLACED, Status.CANCELLATION_PLACED, Status.BLOCK_REQUESTED,
        Status.DEACTIVATION_REQUESTED, Status.UNBLOCKING_REQUESTED, Status.ACTIVATION_REQUESTED,
        Status.DISPATCHED -> R.drawable.status_pending
        else -> R.drawable.status_inactive
    }

    /**
     * The label; each takes one argument, which only the placed termination shows (its date, or
     * nothing).
     */
    @JvmStatic
    @StringRes
    fun textRes(status: Status): Int = when (status) {
        Status.ORDERED -> R.string.ordered
        Status.ACTIVE -> R.string.active
        Status.REJECTED -> R.string.rejected
        Status.BLOCKED -> R.string.blocked
        Status.BLOCK_REQUESTED -> R.string.block_requested
        Status.DEACTIVATION_REQUESTED -> R.string.deactivation_requested
        Status.INACTIVE -> R.string.inactive
        Status.TERMINATION_PLACED -> R.string.status_termination_placed_with_date
        Status.UNBLOCKING_REQUESTED -> R.string.unblocking_requested
        Status.TERMINATED -> R.string.terminated
        Status.ACTIVATION_REQUESTED -> R.string.activation_requested
        Status.DISPATCHED -> R.string.dispatched
        Status.CANCELLATION_PLACED -> R.string.cancellation_placed
        Status.CANCELED -> R.string.canceled
        Status.NOT_AVAILABLE, Status.UNKNOWN -> R.string.not_available
        Status.DEFECT -> R.string.defect
        Status.EXPORTED -> R.string.exported
        Status.COMPLETED -> R.string.completed
        Status.CONTRACT_MIGRATED -> R.string.contract_migrated
        Status.ABORTED -> R.string.aborted
    }
}
