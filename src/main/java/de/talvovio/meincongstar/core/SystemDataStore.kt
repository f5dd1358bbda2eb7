package de.talvovio.meincongstar.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import java.time.Clock
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.Repository

/**
 * The app's stored state: the tokens and ids of the logged-in customer and the selected contract,
 * and the device-side settings around them. Each value is a state flow that writes through to the
 * shared preferences, so it survives a restart; "-1" stands for a missing customer or contract id.
 */
@Repository
@Singleton
class SystemDataStore @Inject constructor(
    private val application: Application,
    private val clock: Clock,
) {
    val preferences: SharedPreferences =
        application.getSharedPreferences("system_data_store", Context.MODE_PRIVATE)

    /** Resets each stored value to its default, by preference key. */
    private val resets = mutableMapOf<String, () -> Unit>()

    val accessTokenState: MutableStateFlow<String?> = stringState("access_token") { token ->
        // The session is measured from the moment a new access token arrived (login or refresh).
        if (!token.isNullOrEmpty()) lastRefreshTime.value = clock.millis()
    }
    val refreshTokenState: MutableStateFlow<String?> = stringState("refresh_token")
    val customerIdState: MutableStateFlow<String?> = stringState("customer_id")
    val contractIdState: MutableStateFlow<String?> = stringState("selected_contract_id")
    val accountIdState: MutableStateFlow<String?> = stringState("account_id")
    val userNameFlow: MutableStateFlow<String?> = stringState("user_name")

    /** The signed-in user's name until the logout, also where the login data are not kept. */
    val signedInUserName: MutableStateFlow<String?> = stringState("signed_in_user_name")

    /** A persistent session does not expire after inactivity. */
    val sessionPersistent: MutableStateFlow<Boolean> = booleanState("session_persistent", false)

    /** Epoch milliseconds of the last stored access token; null before the first one. */
    val lastRefreshTime: MutableStateFlow<Long?> = longState("last_refresh_time")

    /** The password, encrypted with the biometric key, and the IV of that encryption (base64). */
    val encryptedPassword: MutableStateFlow<String?> = stringState("encrypted_password")
    val encryptionIv: MutableStateFlow<String?> = stringState("encryption_iv")

    /** The user name the fingerprint login signs in with, stored with that password. */
    val biometricUserName: MutableStateFlow<String?> = stringState("biometric_user_name")

    val appGoesToBgTimestamp: MutableStateFlow<String?> = stringState("login_app_went_to_background_timestamp")
    val tealiumDeviceId: MutableStateFlow<String?> = stringState("tealium_device_id")

    /** The user's tracking choice; null while the user has not decided. */
    val userTrackingEnabled: MutableStateFlow<Boolean?> = nullableBooleanState("user_tracking_enabled")

    /**
     * When the user last saw the privacy policy (yyyy-MM-dd'T'HH:mm, Berlin time); the sentinel
     * until the first time.
     */
    val lastSeenPrivacyPolicyDate: MutableStateFlow<String> =
        persisted("last_seen_privacy_policy_date", NO_PRIVACY_POLICY_SEEN, preferences.getString("last_seen_privacy_policy_date", null) ?: NO_PRIVACY_POLICY_SEEN) {
            preferences.edit().putString("last_seen_privacy_policy_date", it).apply()
        }

    val trackingOptInShown: MutableStateFlow<Boolean> = booleanState("SHOWN_TRACKING_OPT_IN_KEY", false)

    /** Whether the older app may answer from its HTTP cache. */
    private val cacheEnabled: MutableStateFlow<Boolean> = booleanState("cache_enabled", false)

    fun isCacheEnabled(): Boolean = cacheEnabled.value

    fun setCacheEnabled(enabled: Boolean) {
        cacheEnabled.value = enabled
    }

    /** Whether the older dashboard still has to show the system notice. */
    var showSystemNotice: Boolean?
        get() = if (preferences.contains("show_system_notice")) preferences.getBoolean("show_system_notice", false) else null
        set(value) = preferences.edit().apply { if (value == null) remove("show_system_notice") else putBoolean("show_system_notice", value) }.apply()

    /** Forgets the selected contract. */
    fun clearContractData() {
        contractIdState.value = null
    }

    /** Forgets the signed-in user: tokens, ids and the selected contract. */
    fun clearUserData() {
        accessTokenState.value = null
        refreshTokenState.value = null
        customerIdState.value = null
        accountIdState.value = null
        signedInUserName.value = null
        clearContractData()
    }

    /** Whether the SIM activation asked about, and showed, the scan of the activation card. */
    var scanPromptAsked: Boolean
        get() = preferences.getBoolean("scan_prompt_asked", false)
        set(value) = preferences.edit().putBoolean("scan_prompt_asked", value).apply()

    var scanPromptShown: Boolean
        get() = preferences.getBoolean("scan_prompt_shown", false)
        set(value) = preferences.edit().putBoolean("scan_prompt_shown", value).apply()

    /** The activation card can be scanned (read by text recognition) where the device has a camera. */
    val isOcrSupported: Boolean
        get() = application.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /** The older settings' choice to keep the login data; null while the user has not chosen. */
    fun loadSaveLoginData(): Boolean? =
        if (preferences.contains("save_login_data")) preferences.getBoolean("save_login_data", false) else null

    fun storeSaveLoginData(save: Boolean) {
        preferences.edit().putBoolean("save_login_data", save).apply()
    }

    /** Keeps [userName] as the login data the login offers; null drops it. */
    fun storeLoginData(userName: String?) {
        userNameFlow.value = userName
    }

    /** Set while the selected contract is refreshed, so reads bypass cached copies. Not stored. */
    val isContractInformationBeingUpdated = MutableStateFlow(false)

    /** Set while a page opens that covers the whole screen (the contract tab's links). Not stored. */
    val loadingState = MutableStateFlow(false)
    /** Whether the user's choice about marketing messages is stored with the backend. */
    val marketingPermissionSavedInBackend: MutableStateFlow<Boolean> =
        booleanState("privacy_marketing_permission_saved_in_backend", false)

    /** The push user id the Airship contact is identified with. */
    var uuid: String?
        get() = preferences.getString("uuid", null)
        set(value) = preferences.edit().putString("uuid", value).apply()

    val customerId: String get() = customerIdState.value ?: "-1"

    val contractId: String get() = contractIdState.value ?: "-1"

    fun getAccessToken(): String? = accessTokenState.value

    fun setAccessToken(token: String?) {
        accessTokenState.value = token
    }

    fun setRefreshToken(token: String?) {
        refreshTokenState.value = token
    }

    fun getUserName(): String? = userNameFlow.value

    /**
     * Throws IllegalStateException with [message] unless a customer and a contract are selected.
     */
    fun requireIds(message: String) {
        check(customerId != "-1" && contractId != "-1") { message }
    }

    /** The same check as the product change names it. */
    fun requireRegularAccount(message: String) = requireIds(message)

    /** The selected ids as the product change reads them. */
    fun customerId(): String = customerId

    fun contractId(): String = contractId

    /**
     * The raw store under its preference keys; removing a key that belongs to one of the values
     * above also resets that value.
     */
    val dataStore = Entries()

    inner class Entries {
        fun remove(key: String) {
            resets[key]?.invoke()
            preferences.edit().remove(key).apply()
        }
    }

    private fun stringState(key: String, onWrite: (String?) -> Unit = {}): MutableStateFlow<String?> =
        persisted(key, null, preferences.getString(key, null)) {
            preferences.edit().putString(key, it).apply()
            onWrite(it)
        }

    private fun booleanState(key: String, default: Boolean): MutableStateFlow<Boolean> =
        persisted(key, default, preferences.getBoolean(key, default)) {
            preferences.edit().putBoolean(key, it).apply()
        }

    private fun nullableBooleanState(key: String): MutableStateFlow<Boolean?> =
        persisted(key, null, if (preferences.contains(key)) preferences.getBoolean(key, false) else null) {
            preferences.edit().apply { if (it == null) remove(key) else putBoolean(key, it) }.apply()
        }

    private fun longState(key: String): MutableStateFlow<Long?> =
        persisted(key, null, if (preferences.contains(key)) preferences.getLong(key, 0L) else null) {
            preferences.edit().apply { if (it == null) remove(key) else putLong(key, it) }.apply()
        }

    private fun <T> persisted(key: String, default: T, stored: T, write: (T) -> Unit): MutableStateFlow<T> =
        PersistedStateFlow(MutableStateFlow(stored), write).also { flow ->
            resets[key] = { flow.value = default }
        }

    /**
     * A state flow whose every new value is also written to the preferences.
     */
    @OptIn(ExperimentalForInheritanceCoroutinesApi::class)
    private class PersistedStateFlow<T>(
        private val delegate: MutableStateFlow<T>,
        private val write: (T) -> Unit,
    ) : MutableStateFlow<T> by delegate {
        override var value: T
            get() = delegate.value
            set(value) {
                delegate.value = value
                write(value)
            }

        override fun compareAndSet(expect: T, update: T): Boolean =
            delegate.compareAndSet(expect, update).also { if (it) write(update) }

        override suspend fun emit(value: T) {
            this.value = value
        }

        override fun tryEmit(value: T): Boolean {
            this.value = value
            return true
        }
    }

    companion object {
        private const val NO_PRIVACY_POLICY_SEEN = "NO PRIVACY POLICY SEEN, MUST SHOW OPT-IN"

        private val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

        fun formatDateTime(dateTime: LocalDateTime): String = dateTimeFormatter.format(dateTime)
    }
}
