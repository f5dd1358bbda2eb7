package de.talvovio.meincongstar.core.ui.dialogs.update

import android.app.Activity
import android.app.Application
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import obfuscated.AppLogger

/**
 * The soft update: before the app gives up on a deep link it can't open, it asks the app store
 * for a newer version. If there is one, the store's update screen is started and the link is kept
 * in [storage], to be opened after the update.
 */
@Singleton
class AppUpdateHelper @Inject constructor(
    application: Application,
    val storage: AppUpdateStorage,
) {
    enum class UpdateState {
        NoUpdateAvailable,
        UpdateAvailable,
    }

    private val appUpdateManager = AppUpdateManagerFactory.create(application)

    /**
     * Emits once whether an update is available; with one, the store's update screen is started
     * from [activity] and [activity]'s deep link is kept. [scope] is the caller's scope, in which
     * the flow is collected.
     */
    fun checkForUpdate(activity: Activity, scope: CoroutineScope): Flow<UpdateState> = flow {
        val info = requestUpdateInfo()
        val options = AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE)
        val deepLink = activity.intent?.dataString
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            appUpdateManager.startUpdateFlowForResult(info, activity, options, UPDATE_REQUEST_CODE)
        ) {
            AppLogger.log("AppUpdateHelper: update started, keeping deep link $deepLink")
            if (deepLink != null) {
                storage.pendingDeepLink.value = AppUpdateStorage.PendingDeepLink(deepLink, System.currentTimeMillis())
            }
            emit(UpdateState.UpdateAvailable)
        } else {
            emit(UpdateState.NoUpdateAvailable)
        }
    }

    private suspend fun requestUpdateInfo(): AppUpdateInfo = suspendCancellableCoroutine { continuation ->
        appUpdateManager.appUpdateInfo.addOnCompleteListener { task ->
            if (task.isSuccessful) continuation.resume(task.result)
            else continuation.resumeWithException(task.exception ?: IllegalStateException("No update information"))
        }
    }

    private companion object {
        const val UPDATE_REQUEST_CODE = 4711
    }
}
