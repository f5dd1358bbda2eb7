/*
 * Turns an incoming deep link URI into an action for the hosting activity, chosen by the link's
 * "action" query parameter. handleDeepLink sends the link one of three ways: to a router that
 * resolves an in-app view, to a browser opening guarded by a host allow-list, or to a matching
 * custom action. Anything else falls back to handleUnsupportedDeepLinks. Results leave the view
 * model only through actionEvents, as StartActivity intents or Reset, so the activity must observe
 * it and start the intents. The unsupported path first asks AppUpdateHelper for an update and
 * emits only when none is available or the check fails.
 */
package de.talvovio.meincongstar.features.deeplink

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.core.ui.dialogs.update.AppUpdateHelper
import de.talvovio.meincongstar.core.util.DynamicLinkResolver
import de.talvovio.penny.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import obfuscated.BaseViewModel
import obfuscated.CustomActionMapper
import obfuscated.DeepLinkModel
import obfuscated.NavigationPath
import obfuscated.DeepLinkNavigator
import obfuscated.FeatureFlags
import javax.inject.Inject
import obfuscated.PathPart
import obfuscated.ResolvedDeepLink
import obfuscated.SingleEvent
import obfuscated.UrlLauncher
import androidx.lifecycle.viewModelScope

class DeepLinkViewModel
@Inject constructor(
    private val deepLinkModel: DeepLinkModel,
    private val urlLauncher: UrlLauncher,
    private val resources: Resources,
    tracking: Tracking,
    private val dynamicLinkResolver: DynamicLinkResolver,
    private val appUpdateHelper: AppUpdateHelper,
    private val universalLinkMapper: DeepLinkNavigator,
    private val systemDataStore: SystemDataStore,
    private val customActionMapper: CustomActionMapper,
) : BaseViewModel() {

    /**
     * Contains the next action of this view model, that was previously emitted.
     */
    val actionEvents = SingleEvent<Action>()

    /**
     * Actions, that are emitted by [DeepLinkViewModel.actionEvents].
     */
    sealed class Action {
        data class StartActivity(val intent: Intent) : Action()
        data class ShowToast(val message: String) : Action()
        object Reset : Action()
    }

    /**
     * Handles unsupported deep links. This is used when:
     * - Deeplink is not valid
     * - No deep link parsers could handle request
     *
     * The main activity is started with the unsupported deep link flag, unless an app update is available.
     */
    fun handleUnsupportedDeepLinks(scope: Activity) {

        // The update check runs its flow on Dispatchers.IO and is collected in viewModelScope, so
        // the emission happens asynchronously after this method returns and stops if the view
        // model is cleared.
        appUpdateHelper
            .checkForUpdate(scope, viewModelScope)
            .flowOn(Dispatchers.IO)
            .onEach {
                // Any state other than NoUpdateAvailable emits nothing, so the activity is not
                // redirected while an update is offered.
                when (it) {
                    AppUpdateHelper.UpdateState.NoUpdateAvailable -> {
                        actionEvents.emit(
                            Action.StartActivity(
                                createUnsupportedDeepLinkIntent(
                                    scope
                                )
                            )
                        )
                    }

                    else -> {
                        /* Do nothing. Update available. */
                    }
                }
            }
            .catch {
                // just forward every unhandled error to the main activity.
                actionEvents.emit(
                    Action.StartActivity(
                        createUnsupportedDeepLinkIntent(
                            scope
                        )
                    )
                )
            }
            .launchIn(viewModelScope)

    }

    /**
     * Builds an intent telling the main activity that the deep link is not supported.
     */
    private fun createUnsupportedDeepLinkIntent(
        scope: Activity,
    ): Intent {
        val intent = Intent()
        // MainActivity reads this boolean extra to learn that the link could not be handled.
        intent.putExtra("DEEP_LINK_NOT_SUPPORTED", true)
        intent.component = ComponentName(scope, MainActivity::class.java)
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes the existing task
        // so MainActivity becomes its new root.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )


        return intent
    }

    // The external intent comes from UrlLauncher, and Reset is emitted directly after
    // StartActivity in the same call, so observers receive both in that order.
    fun openUrl(scope: Activity, uri: Uri) {
        val intent = urlLauncher.createIntent(scope, uri.toString())
        actionEvents.emit(
            Action.StartActivity(
                intent
            )
        )
        actionEvents.emit(Action.Reset)
    }

    /**
     * Handles a deep link according to its "action" query parameter.
     */
    fun handleDeepLink(uri: Uri, scope: AppCompatActivity) {
        // Actions are compared ignoring case below, so "OPENVIEW" and "openView" both match; a
        // missing parameter is null, matches no branch and lands in the unsupported path.
        val action = uri.getQueryParameter("action")

        when {
            "openView".equals(
                action,
                true
            ) -> {
                // Uppercasing with Locale.US keeps the match against enum constant names
                // independent of the device locale, e.g. "abc" becomes "ABC"; a missing or unknown
                // type gives null.
                val toplevelDeepLinkName = uri.getQueryParameter("type")?.uppercase(Locale.US)
                val toplevelDeepLink = DeepLink.values().firstOrNull { it.name == toplevelDeepLinkName }
                if (toplevelDeepLink != null) {
                    emitResolvedDeepLink(
                        scope,
                        resolveUniversalDeepLink(uri, toplevelDeepLink)
                    )
                } else {
                    handleUnsupportedDeepLinks(scope)
                }
            }
            "openBrowser".equals(
                action,
                true
            ) -> {
                val target = uri.getQueryParameter("target")
                val isWebToken = uri.getQueryParameter("webtoken")

                // A missing target or one whose host fails the allow-list check is treated as
                // unsupported.
                if (target != null && isUrlEndpointValid(target)) {
                    when {
                        // In-app shop resolution needs both webtoken=true (any case) and the
                        // enabled feature flag; otherwise the target opens through openUrl.
                        isWebToken.equals("true", ignoreCase = true) && FeatureFlags.isWebTokenEnabled() -> {
                            emitResolvedDeepLink(
                                scope,
                                resolveShopDeepLink(target)
                            )
                        }
                        else -> {
                            openUrl(scope = scope, uri = Uri.parse(target))
                        }
                    }
                } else {
                    handleUnsupportedDeepLinks(scope)
                }
            }
            "customaction".equals(
                action,
                true,
            ) -> {
                // Delegate to the custom action matching the type, then close the scope.
                val customAction = customActionMapper.actions.firstOrNull {
                    // Unlike the action, the type is compared case-sensitively, and the first
                    // mapper entry with an equal type wins.
                    uri.getQueryParameter("type") == it.type
                }
                if (customAction != null) {
                    customAction.handleDeepLink(uri, scope)
                    // The custom action handles the link itself, so no action event is emitted and
                    // the activity is simply finished.
                    scope.finish()
                } else {
                    handleUnsupportedDeepLinks(scope)
                }
            }

            else -> handleUnsupportedDeepLinks(scope)
        }
    }

    // The router chosen for the top-level link builds the navigation from the original URI and
    // enum stored in args; addArguments then runs on the same bundle after build.
    private fun resolveUniversalDeepLink(uri: Uri, toplevelDeepLink: DeepLink): ResolvedDeepLink {
        val router = deepLinkModel.getRouter(toplevelDeepLink)
        val args = Bundle()
        args.putParcelable("OriginalDeepLinkUri", uri)
        args.putSerializable("DeepLink", toplevelDeepLink)
        val navigation = router.build(uri, toplevelDeepLink, args)
        router.addArguments(uri, args)
        return ResolvedDeepLink(navigation, router.toplevelRoute)
    }

    // Both paths end in deep_link_browser with the URL under "UniversalLink"; only the first part
    // differs, contracts when contractId equals "-1" and dashboard otherwise.
    private fun resolveShopDeepLink(url: String): ResolvedDeepLink {
        val args = Bundle()
        args.putSerializable("UniversalLink", url)
        if(systemDataStore.contractId == "-1") {
            return ResolvedDeepLink(
                NavigationPath(
                    listOf(
                        PathPart("contracts", Bundle()),
                        PathPart("deep_link_browser", args),
                    ),
                    true,
                ),
                null,
            )
        } else {
            return ResolvedDeepLink(
                NavigationPath(
                    listOf(
                        PathPart("dashboard", Bundle()),
                        PathPart("deep_link_browser", args),
                    ),
                    true,
                ),
                null,
            )
        }
    }

    private fun emitResolvedDeepLink(
        scope: Activity,
        resolvedDeepLink: ResolvedDeepLink
    ) {
        // No flags are set here, so MainActivity is launched into the current task carrying the
        // resolved path as an extra.
        val intent = Intent(scope, MainActivity::class.java)
        intent.putExtra("ResolvedDeepLink", resolvedDeepLink)
        //Navigate to deeplink
        actionEvents.emit(
            Action.StartActivity(
                intent
            )
        )
    }

    // A host passes when it equals an allow-list entry or is a subdomain of one, ignoring case.
    // For entry "example.com", "shop.example.com" passes but "badexample.com" fails, because the
    // suffix needs a leading dot. A URL without a host, such as "mailto:x", returns false.
    private fun isUrlEndpointValid(targetUrl: String): Boolean {
        val host = Uri.parse(targetUrl).host
        if (host.isNullOrEmpty()) {
            return false
        }
        return resources.getStringArray(R.array.target_host_whitelist).any {
            host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true)
        }
    }

}
