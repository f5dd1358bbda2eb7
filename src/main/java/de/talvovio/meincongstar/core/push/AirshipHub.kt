/*
 * Starts the Airship SDK once and holds back push-state updates until the SDK reports ready, then
 * applies them. Applying a state switches user notifications on or off and, when enabled,
 * identifies the Airship contact by UUID. Login and logout callbacks resume or pause in-app
 * automation. A manual logout resets the contact, disables push and clears the stored UUID.
 * Readiness is tracked only after initialize runs, so until then every state update is stored
 * rather than applied.
 */
package de.talvovio.meincongstar.core.push

import android.app.Application
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.PrivacyManager
import com.urbanairship.UAirship
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.push.data.UserPushRepository
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.penny.R
import obfuscated.AppLogger
import javax.inject.Singleton as AppScoped
import obfuscated.ApplicationScope
import obfuscated.AutomationListener
import obfuscated.Config as ClientConfig
import obfuscated.CompletionCallback
import com.urbanairship.automation.InAppAutomation as InAppAutomationController
import javax.inject.Inject as InjectConstructor
import obfuscated.LogoutListener
import obfuscated.PushState
import obfuscated.PushStateListener
import obfuscated.Repository

@AppScoped
@Repository
class AirshipHub @InjectConstructor constructor(
    private val systemDataStore: SystemDataStore,
    private val config: ClientConfig,
    private val inAppAutomation: InAppAutomationController,
    private val airshipAnalytics: AirshipAnalytics,
    private val userPushRepository: UserPushRepository,
) : CompletionCallback,
    AutomationListener,
    LogoutListener,
    PushStateListener {

    /**
     * Set only by the readiness observer in initialize. While false, onPushStateChanged stores the
     * state instead of applying it.
     */
    private var airshipIsReady = false
    /**
     * Keeps only the latest state received before readiness, so earlier ones are overwritten. The
     * ready branch of onPushStateChanged does not update it.
     */
    private var pushState: PushState? = null
    override fun resumeAutomation() {
        AppLogger.info("AIRSHIP: resume InAppAutomation after login")
        inAppAutomation.isPaused = false
    }

    override fun onComplete() {
        AppLogger.info("AIRSHIP: pause InAppAutomation after logout")
        inAppAutomation.isPaused = true
    }

    override fun onPushStateChanged(pushState: PushState) {
        AppLogger.debug("AIRSHIP: pushState: $pushState")
        AppLogger.debug("AIRSHIP: airshipIsReady: $airshipIsReady")
        // Before readiness only the field is set. The state is applied later by the observer in
        // initialize.
        if (!airshipIsReady) {
            this.pushState = pushState
            AppLogger.debug("AIRSHIP: Is not ready yet!")
        } else {
            applyPushState(pushState)
        }
    }

    override fun onLogout() {
        AppLogger.info("AIRSHIP: User logged out manually. Disable push and reset UUID. We should not receive any more UUID based pushes.")
        (if (UAirship.isFlying()) UAirship.shared() else null)?.contact?.reset()
        (if (UAirship.isFlying()) UAirship.shared() else null)?.privacyManager?.disable(PrivacyManager.Feature.PUSH)
        systemDataStore.uuid = null
    }

    private fun applyPushState(pushState: PushState?) {
        // A null state counts as disabled. For example, null or enabled=false turns user
        // notifications off and leaves the contact and stored UUID untouched.
        val pushEnabled = pushState?.enabled ?: false

        (if (UAirship.isFlying()) UAirship.shared() else null)?.pushManager?.let { pushManager ->
            pushManager.userNotificationsEnabled = pushEnabled
        }

        // The Airship contact is identified with the UUID only when notifications are enabled
        if (pushState != null && pushState.enabled) {
            val uuid = pushState.uuid
            // With a null or empty UUID, notifications stay enabled but push privacy is not
            // enabled and no contact is identified.
            if (!uuid.isNullOrEmpty()) {
                (if (UAirship.isFlying()) UAirship.shared() else null)?.let { airship ->
                    airship.privacyManager.enable(PrivacyManager.Feature.PUSH)

                    // The UUID is stored only when the SDK is flying, because this runs inside the
                    // isFlying let block.
                    systemDataStore.uuid = uuid
                    // Skips identify when the named user already matches, so the same contact is
                    // not re-identified.
                    if (airship.contact.namedUserId == uuid) {
                        AppLogger.debug("AIRSHIP: Did not save UUID to airship because UUID is already saved. UUID still reads $uuid")
                    } else {
                        airship.contact.identify(uuid)
                        AppLogger.debug("AIRSHIP: UUID $uuid sent to Airship")
                    }
                }
            } else {
                AppLogger.debug("AIRSHIP: Did not save UUID to airship because UUID is null")
            }
        }
    }

    fun initialize(application: Application) {
        // Prevents a second takeOff if initialize runs again or the SDK is still starting.
        if (!UAirship.isFlying() && !UAirship.isTakingOff()) {
            val options = AirshipConfigOptions.newBuilder()
                .setEnabledFeatures(
                    PrivacyManager.Feature.IN_APP_AUTOMATION,
                    PrivacyManager.Feature.CONTACTS,
                    PrivacyManager.Feature.ANALYTICS
                )
                .setSite("EU")
                .setAppKey(config.appKey)
                .setAppSecret(config.appSecret)
                .setInProduction(config.isProduction)
                .setNotificationIcon(R.drawable.ic_notification)
                .setUrlAllowList(
                    listOf(
                        "https://${application.getString(R.string.deep_link_host)}/*",
                        "${application.getString(R.string.deep_link_scheme)}://*",
                        "https://${application.getString(R.string.deep_link_scheme)}.page.link/*",
                        "https://applinks.${application.getString(R.string.deep_link_scheme)}.de/*"
                    ).distinct().toTypedArray()
                )
                .setAnalyticsEnabled(true)
                .build()
            UAirship.takeOff(application, options, AirshipListener)
        }

        // Registered even when takeoff was skipped. Each true emission re-applies the stored
        // state, if there is one.
        AirshipListener.ready.observe(ApplicationScope) { isReady ->
            this.airshipIsReady = isReady

            if (isReady) {
                this.pushState?.let {
                    applyPushState(it)
                }
            }
        }

        airshipAnalytics.initializeObserver()

        // Called last, after the readiness observer is registered.
        userPushRepository.loadState()
    }
}
