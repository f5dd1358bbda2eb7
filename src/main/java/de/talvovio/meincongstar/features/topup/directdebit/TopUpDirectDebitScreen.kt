/*
 * Shows the direct-debit top-up step as a screen, with TopUpDirectDebitView as its body and a
 * localized toolbar title. onCreate subscribes to the view model's effect holder using the
 * screen's lifecycle owner. A StartDirectDebit effect logs a tracking event that includes the
 * chosen amount, then opens topup_confirm with an argument bundle. A Finish effect pops the back
 * stack. After each effect is handled, None is written back so the same effect is not acted on
 * twice. onResume sends a fixed view event of its own.
 */
package de.talvovio.meincongstar.features.topup.directdebit

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class TopUpDirectDebitScreen(arguments: Bundle) : BaseScreen(arguments) {
    private val viewModel: TopUpDirectDebitViewModel by viewModels()

    @Composable
    override fun Content() {
        TopUpDirectDebitView()
    }

    @Composable
    override fun TopBarView() {
        Toolbar(title = stringResource(R.string.top_up_direct_debit_title))
    }

    /**
     * Any menu item counts as back navigation and is reported as handled, not only the up arrow.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        navController.popBackStack()

        return true
    }

    override fun onResume() {
        viewModel.tracking.trackViewEventWithParams(
            listOf(
                "vertrag",
                "guthaben-aufladen",
                "sofort-aufladung-auswahl",
            )
        )
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)
        viewModel.effect.observeWithLifecycle(lifecycleOwner) { effect ->
            when (effect) {
                is TopUpDirectDebitViewModel.Effect.StartDirectDebit -> {
                    // The amount's displayValue goes into the last path segment, so a displayValue
                    // of 15 gives sofort-aufladung-15-euro.
                    tracking.trackViewEventWithParams(
                        listOf(
                            "vertrag",
                            "guthaben-aufladen",
                            "sofort-aufladung-${effect.amount.displayValue}-euro",
                        )
                    )
                    // Arguments expected by the top-up confirm screen
                    val bundle = Bundle()
                    bundle.putString("TopUpAmount", effect.amount.displayValue)
                    bundle.putBoolean("IsInitialTopUp", false)
                    bundle.putParcelable("NewBankAccount", null)
                    navController.navigateToPath("topup_confirm", bundle)
                }

                TopUpDirectDebitViewModel.Effect.Finish -> {
                    navController.popBackStack()
                }

                TopUpDirectDebitViewModel.Effect.None -> {}
            }

            viewModel.effect.value = TopUpDirectDebitViewModel.Effect.None
        }
    }
}
