/*
 * Shows the product-change selection list and turns one-shot effects from
 * ProductChangeSelectionViewModel into navigation, a toast or a handoff to a web flow. Effects are
 * observed from onCreate for the lifetime of the given lifecycle owner. Each effect goes to
 * handleNextViewAction, which then writes None back into the effects holder so the same effect is
 * not handled twice. onResume sends product-list tracking only when the screen was opened without
 * a preselected product.
 */
package de.talvovio.meincongstar.features.productchange.selection

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.WebTokenGenerator
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState
import obfuscated.UnknownLinkEvent

/**
 * Displays a list of products and starts the web view for the selected one.
 */
class ProductChangeSelectionScreen(
  arguments: Bundle
) : BaseScreen(arguments) {

  companion object {
    const val DEFAULT_INDEX = 0
  }

  private val viewModel: ProductChangeSelectionViewModel by viewModels()

  @Inject
  lateinit var webTokenGenerator: WebTokenGenerator

  @Inject
  lateinit var talvovioToast: TalvovioToast

  override fun handleBack() {
    navController.popBackStack()
  }

  override fun onCreate(activity: ComponentActivity, lifecycleOwner: LifecycleOwner, screenState: ScreenState) {
    super.onCreate(activity, lifecycleOwner, screenState)
    // Observation starts only after the base setup in super.onCreate, and it is bound to
    // lifecycleOwner so effects are delivered only while that owner is active.
    viewModel.effects.observeWithLifecycle(lifecycleOwner, ::handleNextViewAction)
  }

  @Composable
  override fun TopBarView() {
    ProductChangeSelectionHeader()
  }

  @Composable
  override fun Content() {
    ProductChangeSelectionView(viewModel)
  }

  override fun onResume() {
    // A missing "productId" argument means the user is browsing the list rather than arriving with
    // a preselected product, so only that case is tracked.
    val preselectedProductId: String? = arguments.getString("productId")
    if (preselectedProductId == null) {
      with(viewModel) {
        // This runs on every resume, not just the first, and reads productIds and optionSelections
        // as the view model holds them at that moment.
        productChangeTrackingHelper.trackProductList(
          trackingIds = productIds,
          productAdditionalCards = optionSelections
        )
      }
    }
  }

  private fun handleNextViewAction(viewEffect: ProductChangeSelectionViewModel.ViewEffect) {
    when (viewEffect) {
      ProductChangeSelectionViewModel.ViewEffect.Finish -> {
        navController.popBackStack()
      }

      ProductChangeSelectionViewModel.ViewEffect.ShowDeeplinkFailure -> {
        talvovioToast.show(activity, getString(R.string.product_change_not_available), 1)
      }

      is ProductChangeSelectionViewModel.ViewEffect.NavigateToWebCSCForConfiguration -> {
        val url = viewEffect.url
        val linkEvent = UnknownLinkEvent(
          getString(R.string.product_change_product_select),
          listOf(url)
        )
        webTokenGenerator.continueInWebCscDefaultError(
          backStackEntry.screenScope,
          url,
          linkEvent
        ) {
          navController.popBackStackWithOptions(null)
        }
      }

      is ProductChangeSelectionViewModel.ViewEffect.NavigateToDevicePurchase -> {
        val product = viewEffect.product
        // A null devicePurchaseUrl makes this branch a no-op, but the effect is still reset to
        // None below.
        product.devicePurchaseUrl?.let { devicePurchaseUrl ->
          val linkEvent = UnknownLinkEvent(
            getString(R.string.product_change_device_purchase),
            listOf(devicePurchaseUrl)
          )
          webTokenGenerator.continueInWebCscDefaultError(
            backStackEntry.screenScope,
            devicePurchaseUrl,
            linkEvent
          ) {
            navController.popBackStackWithOptions(null)
          }
        }
      }

      // If the None value written back by the reset reaches this handler, it lands here, does
      // nothing and is reset to None again.
      ProductChangeSelectionViewModel.ViewEffect.None -> {
      }
    }
    // Reset so the same action is not handled again
    viewModel.effects.value = ProductChangeSelectionViewModel.ViewEffect.None
  }
}
