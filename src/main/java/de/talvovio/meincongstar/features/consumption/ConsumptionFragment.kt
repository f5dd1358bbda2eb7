package de.talvovio.meincongstar.features.consumption

import android.os.Bundle
import android.view.View
import de.talvovio.meincongstar.features.main.BaseFragment

/**
 * A consumption card of the older overview, showing its [viewModel] (shared with the activity,
 * which refreshes it). A tap on the card is tracked ([onTrackScreen]).
 */
abstract class ConsumptionFragment<VM : ConsumptionViewModel> : BaseFragment() {

    abstract val viewModel: VM

    abstract fun onTrackScreen()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { onTrackScreen() }
        viewModel.loadConsumption()
    }
}
