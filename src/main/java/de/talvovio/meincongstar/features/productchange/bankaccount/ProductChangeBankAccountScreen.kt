/*
 * Screen for the bank account entry step of a product change. On every resume it sends a tracking
 * view event, and it hands its content and top bar to composables defined elsewhere in this
 * package.
 */
package de.talvovio.meincongstar.features.productchange.bankaccount

import android.os.Bundle
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen

class ProductChangeBankAccountScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel: ProductChangeBankAccountViewModel by viewModels()

    /**
     * The last element of the tracking path is the product name as the view model holds it at
     * resume time.
     */
    override fun onResume() {
        tracking.trackViewEventWithParams(
            listOf(
                "vertrag",
                "tarifwechsel",
                "bankdateneingabe",
                viewModel.productName.value
            )
        )
    }

    @Composable
    override fun Content() {
        ProductChangeBankAccountView()
    }

    @Composable
    override fun TopBarView() {
        ProductChangeBankAccountHeader()
    }
}
