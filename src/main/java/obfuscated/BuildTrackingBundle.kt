package obfuscated

import android.os.Bundle
import de.talvovio.meincongstar.core.tracking.Tracking

/**
 * The arguments of the one-time code sheet: the views it tracks when the code is requested and
 * entered, the name of the result's store the opener reads ([resultKey]), and the opener's own
 * arguments that come back with the result.
 */
fun buildTrackingBundle(
    confirmStartView: Tracking.ViewEvent,
    confirmFinishView: Tracking.ViewEvent,
    resultKey: String,
    customArguments: Bundle?,
): Bundle = Bundle().apply {
    putParcelable("otp confirm start view", confirmStartView)
    putParcelable("otp confirm finish view", confirmFinishView)
    putString("otp result view model key", resultKey)
    putBundle("otp custom arguments", customArguments)
}
