/*
 * Hosts the product change starter flow: it draws a toolbar and hands its content to
 * ProductChangeStarterView, while the view model drives loading and navigation. On each resume it
 * asks the view model to fetch product change data and passes the view model's own
 * shouldShowSkeleton flag. In onCreate it subscribes to the view model's navigation events, bound
 * to the given lifecycle owner. Each event becomes a navigation, a back-stack pop or an external
 * browser launch. After handling an event it writes None back into the holder, so the same event
 * is not acted on twice.
 */
package de.talvovio.meincongstar.features.productchange.starter

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import obfuscated.FairDesign
import obfuscated.FairTheme
import obfuscated.FairToolbarColors
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher

class ProductChangeStarterScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel: ProductChangeStarterViewModel by viewModels()

    /**
     * Field-injected and lateinit, so it must be set before an OpenExternalBrowser event arrives;
     * reading it earlier throws.
     */
    @Inject
    lateinit var urlLauncher: UrlLauncher

    override fun onResume() {
        viewModel.fetchProductChange(viewModel.shouldShowSkeleton)
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)
        viewModel.navigationEvent.observeWithLifecycle(
            lifecycleOwner = lifecycleOwner,
            action = ::handleNextViewAction
        )
    }

    private fun handleNextViewAction(nextViewAction: ProductChangeStarterViewModel.NavigationEvent) {
        when (nextViewAction) {
            is ProductChangeStarterViewModel.NavigationEvent.NavigateAndFinish -> {
                // Opens the target path with its arguments first, then calls navigateBack, as
                // NavigateAndFinish implies.
                navController.navigateToPath(nextViewAction.path, nextViewAction.arguments)
                navigateBack()
            }
            is ProductChangeStarterViewModel.NavigationEvent.Finish -> {
                navController.popBackStack()
            }
            is ProductChangeStarterViewModel.NavigationEvent.OpenExternalBrowser -> {
                // The toolbar title string serves as the link event name, and the URL is the only
                // tracking parameter.
                urlLauncher.openUrl(
                    activity = activity,
                    url = nextViewAction.url,
                    unknownLinkEvent = UnknownLinkEvent(
                        linkEventName = getString(R.string.product_change_title),
                        trackingParams = listOf(nextViewAction.url)
                    )
                )
            }
            ProductChangeStarterViewModel.NavigationEvent.None -> Unit
        }

        // Reset so the same action is not handled again
        viewModel.navigationEvent.value = ProductChangeStarterViewModel.NavigationEvent.None
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(R.string.product_change_title),
            titleStyle = FairDesign.typography.toolbarTitle.copy(
                color = FairTheme.colors.toolbarTitle
            ),
            backgroundColor = FairToolbarColors.standard.background
        )
    }

    @Composable
    override fun Content() {
        ProductChangeStarterView(viewModel)
    }
}
