package de.talvovio.meincongstar.features.activatesim

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import de.talvovio.meincongstar.features.contracts.mars.LegitimationStatus
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R

/**
 * Continues a pending legitimation in the PostIdent app: its identification link opens the app
 * (or, without it, the PostIdent web page), which takes the case over by the link's code. Without
 * a link, or with nothing that can open it, a toast says so.
 */
fun openPostIdentApp(
    activity: Activity,
    viewAndEventTracking: ViewAndEventTracking,
    talvovioToast: TalvovioToast,
    pendingLegitimation: LegitimationStatus.PendingLegitimation
) {
    val url = pendingLegitimation.identificationUrl
    if (url.isNullOrEmpty()) {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.MISSING_POSTIDENT_INFO_FOR_CONTRACT)
        talvovioToast.show(activity, activity.getString(R.string.start_legitimation_postident_missing), Toast.LENGTH_LONG)
        return
    }
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        talvovioToast.show(activity, activity.getString(R.string.start_legitimation_postident_missing), Toast.LENGTH_LONG)
    }
}

object PostIdentLauncher {
    fun launch(
        activity: Activity,
        viewAndEventTracking: ViewAndEventTracking,
        talvovioToast: TalvovioToast,
        pendingLegitimation: LegitimationStatus.PendingLegitimation
    ) = openPostIdentApp(activity, viewAndEventTracking, talvovioToast, pendingLegitimation)
}
