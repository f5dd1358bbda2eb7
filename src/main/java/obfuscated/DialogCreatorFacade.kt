package obfuscated

import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.dialog.DialogName
import de.talvovio.meincongstar.core.dialog.DialogPriority
import de.talvovio.meincongstar.core.dialog.dialogs.Android13PushPermissionDialog
import de.talvovio.meincongstar.core.dialog.dialogs.AppObscuredDialog
import de.talvovio.meincongstar.core.dialog.dialogs.AppUpdateDialog
import de.talvovio.meincongstar.core.dialog.dialogs.MarketingPushPermissionDialog
import de.talvovio.meincongstar.core.dialog.dialogs.PlayStoreRatingDialog
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * The dialogs the dashboard knows: each inactive and never shown at first, the more urgent with
 * the higher priority; the notice of another app drawing over this one and the one after an update
 * come even when another dialog was shown shortly before.
 */
class DialogCreatorFacade @Inject constructor() {

    fun createDialogs(): List<DialogPriority> = listOf(
        DialogPriority(DialogName.AIRSHIP_APP_OBSCURED, priority = 9, ignoreDialogCooldownInterval = true),
        DialogPriority(DialogName.AIRSHIP_APP_UPDATED, priority = 8, ignoreDialogCooldownInterval = true),
        DialogPriority(DialogName.AIRSHIP_PUSH_OPT_IN, priority = 7),
        DialogPriority(DialogName.AIRSHIP_MARKETING_OPT_IN, priority = 6),
        DialogPriority(DialogName.PLAY_STORE_RATING, priority = 5),
    )

    fun createDialog(name: DialogName): DialogBase = when (name) {
        DialogName.PLAY_STORE_RATING -> PlayStoreRatingDialog()
        DialogName.AIRSHIP_APP_OBSCURED -> AppObscuredDialog()
        DialogName.AIRSHIP_PUSH_OPT_IN -> Android13PushPermissionDialog()
        DialogName.AIRSHIP_MARKETING_OPT_IN -> MarketingPushPermissionDialog()
        DialogName.AIRSHIP_APP_UPDATED -> AppUpdateDialog()
    }

    /** Whether the dialog [name] is due, read through [injector]. */
    fun getCondition(name: DialogName, injector: Injector): Flow<Boolean> = when (name) {
        DialogName.PLAY_STORE_RATING -> PlayStoreRatingDialog.getCondition(injector)
        DialogName.AIRSHIP_APP_OBSCURED -> AppObscuredDialog.getCondition(injector)
        DialogName.AIRSHIP_PUSH_OPT_IN -> Android13PushPermissionDialog.getCondition(injector)
        DialogName.AIRSHIP_MARKETING_OPT_IN -> MarketingPushPermissionDialog.getCondition(injector)
        DialogName.AIRSHIP_APP_UPDATED -> AppUpdateDialog.getCondition(injector)
    }
}
