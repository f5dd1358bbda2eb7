/*
 * A message board action that turns a business process code from JSON into a deep link target and
 * opens it. parse stores the code, and isVisible and perform both look it up in a fixed table, so
 * an unknown code hides the action and makes perform do nothing.
 */
package de.talvovio.meincongstar.features.messageboard

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import de.talvovio.meincongstar.features.deeplink.DeepLink
import de.talvovio.meincongstar.features.deeplink.DeepLinkHelper
import de.talvovio.meincongstar.shared.util.ExternalUrls
import java.io.Serializable

data class BkeAction(
    private var businessProcess: String = ""
) : MessageBoardAction(), Serializable {

    override fun isVisible() = getDeepLinkTarget() != null

    override fun perform(activity: Activity, externalUrls: ExternalUrls) {
        getDeepLinkTarget()?.let { deepLinkTarget ->
            activity.startActivity(DeepLinkHelper.buildUri(activity, deepLinkTarget).let {
                Intent(Intent.ACTION_VIEW, it).setClassName(activity, "de.talvovio.meincongstar.features.deeplink.DeepLinkActivity")
            })
        }
    }

    override fun isEnabled() = false

    override fun parse(json: JsonObject) {
        // Reads the businessProcess field as a string, so the JSON is expected to contain that
        // key.
        businessProcess = json["businessProcess"].asString
    }

    override fun hasValidUrl() = true

    /**
     * Returns the DeepLink name for the stored code, or null for any code not in the table,
     * including the default empty string.
     */
    fun getDeepLinkTarget() = actionByProcess[businessProcess]

    companion object {
        private val actionByProcess = mapOf(
            "CUSTOMER_CONTRACT_CHANGE"
                    to DeepLink.PRODUCTCHANGE.name
        )
    }
}
