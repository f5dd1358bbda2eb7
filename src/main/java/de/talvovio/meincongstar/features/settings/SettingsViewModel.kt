package de.talvovio.meincongstar.features.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.push.data.UserPushRepository
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel

/**
 * The settings of the current app: biometric login, saving the login data and push
 * notifications. What the screen has to do in turn (a dialog, the permission question) comes as
 * a [NextViewAction].
 */
class SettingsViewModel @Inject constructor(
    private val systemDataStore: SystemDataStore,
    private val biometricsHelper: BiometricsHelper,
    private val authRepository: AuthRepository,
    private val userPushRepository: UserPushRepository,
) : BaseViewModel() {

    sealed class NextViewAction {
        data object NavToAppSettingsFingerprint : NextViewAction()
        data object ShowLoginAlertDialog : NextViewAction()
        data object LaunchPushRequest : NextViewAction()
        data object NavToAppSettingsPush : NextViewAction()
    }

    val nextViewAction = SingleLiveEvent<NextViewAction>()

    /** Whether the dialog of the last [NextViewAction] is to be shown. */
    val dialogVisible = MutableStateFlow(false)

    /** The device has biometric hardware, so the biometric login is offered. */
    val biometricsAvailable: Boolean = biometricsHelper.isFingerprintAvailable()

    val biometricsEnabled: LiveData<Boolean> = biometricsHelper.biometricsEnabled.asLiveData()

    val saveLoginData = MutableLiveData(systemDataStore.loadSaveLoginData() ?: false)

    val pushEnabled = MutableLiveData(userPushRepository.notificationsAllowed())

    val pushSettings = PushSettings()

    /** Push notifications as the user switches them: on after the permission, off otherwise. */
    inner class PushSettings {
        fun enable() {
            pushEnabled.value = true
            userPushRepository.loadState()
        }

        fun disable() {
            pushEnabled.value = false
        }
    }

    /**
     * Turning the biometric login on asks for the password again (it is then kept for the
     * biometric login); without an enrolled biometric the device's settings are offered. Turning
     * it off drops the kept password.
     */
    fun onBiometricsToggled(checked: Boolean) {
        if (!checked) {
            biometricsHelper.removeFingerprintLogin()
            return
        }
        when (biometricsHelper.checkFingerprintStatus()) {
            0 -> authRepository.setAuthState(AuthNavigationEvent.StartReauthentication(R.string.reauthenticate_info_text_fingerprint))
            1, 11 -> showDialog(NextViewAction.NavToAppSettingsFingerprint)
        }
    }

    /** Any change drops the saved login data; turning it off tells the user so. */
    fun onSaveLoginDataToggled(checked: Boolean) {
        saveLoginData.value = checked
        systemDataStore.storeSaveLoginData(checked)
        systemDataStore.storeLoginData(null)
        if (!checked) showDialog(NextViewAction.ShowLoginAlertDialog)
    }

    /**
     * Turning push on asks for the permission unless it is granted; turning it off leads to the
     * app's system settings, where the permission is taken back.
     */
    fun onPushToggled(checked: Boolean) {
        when {
            checked && userPushRepository.notificationsAllowed() -> pushSettings.enable()
            checked -> nextViewAction.value = NextViewAction.LaunchPushRequest
            else -> showDialog(NextViewAction.NavToAppSettingsPush)
        }
    }

    private fun showDialog(action: NextViewAction) {
        dialogVisible.value = true
        nextViewAction.value = action
    }
}
