/*
 * The contract tab screen, with ContractHeader as its top bar and ContractView as its content;
 * each resume tracks a view event and has the view model reload the contract.
 */
package de.talvovio.meincongstar.features.contract

import android.os.Bundle
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen

class ContractScreen(
	arguments: Bundle
) : BaseScreen(arguments, hasTopBar = true) {

	val viewModel: ContractViewModel by viewModels<ContractViewModel>()

	override fun onResume() {
		tracking.trackViewEventWithParams(listOf("vertrag"))
		viewModel.loadContract()
	}

	@Composable
	override fun TopBarView() {
		ContractHeader()
	}

	@Composable
	override fun Content() {
		ContractView(viewModel)
	}
}
