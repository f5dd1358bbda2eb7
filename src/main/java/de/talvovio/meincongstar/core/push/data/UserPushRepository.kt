package de.talvovio.meincongstar.core.push.data

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.meincongstar.shared.util.PermissionHelper
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.ApplicationScope
import obfuscated.AutomationListener
import obfuscated.MarketingOptInService
import obfuscated.PushState
import obfuscated.PushStateListener
import obfuscated.Repository
import obfuscated.UserPushDataSource

/**
 * The user's push state: whether the app may show notifications on this device, and the push
 * user id of the logged-in customer, which the backend gives while notifications are allowed.
 * Loading it tells every [PushStateListener]; a login also resumes the in-app messages
 * ([AutomationListener]).
 */
@Repository
@Singleton
class UserPushRepository @Inject constructor(
    private val application: Application,
    private val systemDataStore: SystemDataStore,
    private val authRepository: AuthRepository,
    private val marketingOptInService: MarketingOptInService,
    private val permissionHelper: PermissionHelper,
    private val foregroundActivityProvider: ForegroundActivityProvider,
) : UserPushDataSource {

    private var followingLogins = false

    override fun loadState() {
        if (followingLogins) return load()
        followingLogins = true
        authRepository.isAuthenticatedFlow().observe(ApplicationScope) { loggedIn ->
            if (loggedIn) onLogin() else load()
        }
    }

    /**
     * The deep link's [activity] closes right after handing the link on, so the question is asked
     * by the app's activity shown under it, which stays to get the answer; without one, by [activity].
     */
    override fun requestPushOptIn(deepLink: Uri?, activity: AppCompatActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || notificationsAllowed()) {
            load()
            return
        }
        permissionHelper.askPermissions(
            permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            requestCode = PUSH_PERMISSION_REQUEST,
            activity = foregroundActivityProvider.shownActivity as? AppCompatActivity ?: activity,
            onAllGranted = { load() },
            onDeniedShowRationale = {},
            onPermanentlyDenied = {},
        )
    }

    private fun onLogin() {
        listeners<AutomationListener>().forEach { it.resumeAutomation() }
        load()
    }

    /** Asks the backend for the push user id where it is needed: notifications allowed, logged in. */
    private fun load() {
        if (!notificationsAllowed() || !authRepository.isAuthenticated()) {
            publishState(systemDataStore.uuid)
            return
        }
        ApplicationScope.launch {
            val uuid = try {
                marketingOptInService.getPushSettings(systemDataStore.customerId).uuid
            } catch (e: Exception) {
                AppLogger.warn(e, "Loading the push user id failed")
                systemDataStore.uuid
            }
            publishState(uuid)
        }
    }

    /** From Android 13 on, notifications need the user's permission as well. */
    fun notificationsAllowed(): Boolean =
        NotificationManagerCompat.from(application).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(application, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)

    private fun publishState(uuid: String?) {
        val state = PushState(enabled = notificationsAllowed(), uuid = uuid)
        listeners<PushStateListener>().forEach { it.onPushStateChanged(state) }
    }

    private inline fun <reified T : Any> listeners(): List<T> =
        Injector.lock.withLock { Injector.applicationScope.getAll<T>() }

    private companion object {
        const val PUSH_PERMISSION_REQUEST = 21
    }
}
