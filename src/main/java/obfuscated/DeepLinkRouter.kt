package obfuscated

import android.net.Uri
import android.os.Bundle
import de.talvovio.meincongstar.features.deeplink.DeepLink

/**
 * Builds navigation routes for deep links.
 */
open class DeepLinkRouter(
    private val pathPrefix: String,
    private val authority: String?
) {
    /** The stack (tab) the link's screens open in; null for the dashboard's. */
    open val toplevelRoute: String? get() = authority

    open fun build(uri: Uri, deepLink: DeepLink, itemBundle: Bundle?): NavigationPath {
        // Empty pieces from leading, trailing or doubled slashes are dropped.
        val segments = pathPrefix.split("/")
            .filter { it.isNotEmpty() }
        return addContractSelection(
            uri,
            deepLink,
            NavigationPath(
                segments.mapIndexed { i, s ->
                    PathPart(s, (if (i == segments.lastIndex) itemBundle else null) ?: Bundle())
                },
                true
            )
        )
    }

    open fun addContractSelection(uri: Uri, deepLink: DeepLink, route: NavigationPath): NavigationPath {
        val contractId = uri.getQueryParameter("contractId")
        // A non-empty contractId forces the contracts step, which is placed above the prefix
        // segments.
        // So the contract is chosen first, and the link's screen then opens for it.
        return if (deepLink.requiresContractSelection() || !contractId.isNullOrEmpty()) {
            val bundle = Bundle().apply {
                putString("DEEP_LINK_SUGGESTED_CONTRACT_ID", contractId)
                putBoolean("AUTO_SELECT_SINGLE_ACTIVE_CONTRACT", true)
                putBoolean("CLOSE_APP_ON_BACK_NAVIGATION", true)
            }
            val contractsNode = PathPart("contracts", bundle)
            route.copy(parts = route.parts + contractsNode)
        } else {
            route
        }
    }

    open fun addArguments(uri: Uri, destinationBundle: Bundle) {
        uri.queryParameterNames.forEach { key ->
            val values = uri.getQueryParameters(key)
            when {
                // A single value is stored as a String and several as an ArrayList; keys without
                // values are skipped.
                values.size == 1 -> destinationBundle.putString(key, values.first())
                values.isNotEmpty() -> destinationBundle.putStringArrayList(key, ArrayList(values))
            }
        }
    }
}
