package obfuscated

import android.net.Uri
import android.os.Bundle
import de.talvovio.meincongstar.core.util.deeplink.DeepLink

/**
 * Builds navigation routes for deep links.
 */
open class DeepLinkRouter(
    private val pathPrefix: String,
    private val authority: String
) {
    open fun buildRoute(uri: Uri, deepLink: DeepLink, itemBundle: Bundle?): DeepLinkRoute {
        // Empty pieces from leading, trailing or doubled slashes are dropped.
        val segments = pathPrefix.split("/")
            .filter { it.isNotEmpty() }
        return addContractSelection(
            uri,
            deepLink,
            DeepLinkRoute(
                segments.mapIndexed { i, s ->
                    RouteSegment(s, (if (i == segments.lastIndex) itemBundle else null) ?: Bundle())
                },
                true
            )
        )
    }

    open fun addContractSelection(uri: Uri, deepLink: DeepLink, route: DeepLinkRoute): DeepLinkRoute {
        val contractId = uri.getQueryParameter("contractId")
        // A non-empty contractId forces the contracts step, which is placed before the prefix
        // segments.
        return if (deepLink.requiresContractSelection() || !contractId.isNullOrEmpty()) {
            val bundle = Bundle().apply {
                putString("DEEP_LINK_SUGGESTED_CONTRACT_ID", contractId)
                putBoolean("AUTO_SELECT_SINGLE_ACTIVE_CONTRACT", true)
                putBoolean("CLOSE_APP_ON_BACK_NAVIGATION", true)
            }
            val contractsNode = RouteSegment("contracts", bundle)
            route.copy(path = listOf(contractsNode) + route.path)
        } else {
            route
        }
    }

    open fun putQueryParams(uri: Uri, destinationBundle: Bundle) {
        val url = WebUrl.parse(uri.toString())
        url.queryParameterNames().forEach { key ->
            val values = url.queryParameterValues(key)
            when {
                // A single value is stored as a String and several as an ArrayList; keys without
                // values are skipped.
                values.size == 1 -> destinationBundle.putString(key, values.first())
                values.isNotEmpty() -> destinationBundle.putStringArrayList(key, ArrayList(values))
            }
        }
    }
}
