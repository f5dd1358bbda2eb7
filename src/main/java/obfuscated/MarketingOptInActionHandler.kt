package obfuscated

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import de.talvovio.meincongstar.core.SystemDataStore
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The marketing opt-in of the in-app message "marketing_opt_in": stores the choice the link
 * carries (`optIn=false` declines, otherwise it accepts) with the backend.
 */
class MarketingOptInActionHandler @Inject constructor(
    private val marketingOptInService: MarketingOptInService,
    private val systemDataStore: SystemDataStore,
) : ActionHandler {

    override val type: String
        get() = "marketing_opt_in"

    override fun handleDeepLink(deepLink: Uri?, activity: AppCompatActivity) {
        val optIn = deepLink?.getQueryParameter("optIn") != "false"
        ApplicationScope.launch {
            try {
                if (marketingOptInService.setMarketingOptIn(systemDataStore.customerId, MarketingOptInRequest(optIn)).isSuccessful) {
                    systemDataStore.marketingPermissionSavedInBackend.value = true
                }
            } catch (e: Exception) {
                AppLogger.warn(e, "Saving the marketing opt-in failed")
            }
        }
    }
}
