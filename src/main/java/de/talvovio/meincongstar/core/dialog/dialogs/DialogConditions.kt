package de.talvovio.meincongstar.core.dialog.dialogs

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import de.talvovio.injection.Injector
import de.talvovio.injection.resolve
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.dialog.DialogName
import de.talvovio.meincongstar.core.dialog.DialogRepository
import de.talvovio.meincongstar.core.push.data.UserPushRepository
import de.talvovio.persistence.DataStore
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import obfuscated.MarketingOptInService

/** The push opt-in is due while the user has not allowed notifications. */
fun pushPermissionCondition(injector: Injector): Flow<Boolean> = flow {
    emit(!injector.resolve<UserPushRepository>().notificationsAllowed())
}

/**
 * The marketing opt-in is due once notifications are allowed, while the customer has made no
 * choice about marketing messages (none saved from this device, none at the backend).
 */
fun marketingPushPermissionCondition(injector: Injector): Flow<Boolean> = flow {
    val systemDataStore = injector.resolve<SystemDataStore>()
    emit(
        injector.resolve<UserPushRepository>().notificationsAllowed() &&
            !systemDataStore.marketingPermissionSavedInBackend.value &&
            runCatching {
                injector.resolve<MarketingOptInService>().getPushSettings(systemDataStore.customerId).marketingOptIn == null
            }.getOrDefault(false)
    )
}

/** The notice about the app's update is due once after the app was updated. */
fun appUpdateCondition(injector: Injector): Flow<Boolean> = flow {
    val application = injector.resolve<Application>()
    val versionCode = PackageInfoCompat.getLongVersionCode(application.packageManager.getPackageInfo(application.packageName, 0))
    val lastVersionCode = injector.resolve<DataStore>().storedValue<Long?>("app_updated_dialog_version_code", typeOf<Long?>(), null)
    emit(lastVersionCode.value.let { it != null && it != versionCode })
    lastVersionCode.value = versionCode
}

/** Due while the app asked for it (the main activity saw another app draw over it). */
fun appObscuredCondition(injector: Injector): Flow<Boolean> = requestedCondition(injector, DialogName.AIRSHIP_APP_OBSCURED)

/** Due while the app asked for it (after a booking or another success of the user). */
fun playStoreRatingCondition(injector: Injector): Flow<Boolean> = requestedCondition(injector, DialogName.PLAY_STORE_RATING)

private fun requestedCondition(injector: Injector, name: DialogName): Flow<Boolean> = flow {
    emit(injector.resolve<DialogRepository>().isDialogActive(name))
}
