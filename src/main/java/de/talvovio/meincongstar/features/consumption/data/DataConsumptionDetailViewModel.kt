/*
 * Turns the selected contract's data use into the detail screen's state and handles the screen's
 * events. The repository's flow becomes one entry per pass, held as a StateFlow for the view.
 * Events either open the data pass web page or go to the data passes screen.
 */
package de.talvovio.meincongstar.features.consumption.data

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import obfuscated.BaseViewModel
import obfuscated.DataConsumptionDetailState
import obfuscated.DataConsumptionEvent
import obfuscated.DataConsumptionViewModel

/**
 * The data use detail screen: a card for each pass of the selected contract (the tariff's own
 * volume and booked passes), and the way to the data passes and their web page.
 */
class DataConsumptionDetailViewModel @Inject constructor(
    val contractRepository: SelectedContractRepository,
    val dataConsumptionRepository: DataConsumptionRepository,
    private val navController: NavController,
    private val resources: Resources,
) : BaseViewModel() {

    /**
     * Collection starts at once and lasts as long as the view model. Until the first emission, and
     * whenever the repository emits null, the state holds no passes. The !! cannot throw: the
     * inner map runs only when passes is non-empty, and that needs consumption to be non-null.
     */
    val state: StateFlow<DataConsumptionDetailState> = dataConsumptionRepository.getDataConsumptionFlow()
        .map { consumption ->
            DataConsumptionDetailState(
                consumption?.passes.orEmpty().map { pass -> DataConsumptionViewModel.passState(resources, consumption!!, pass) }
            )
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, DataConsumptionDetailState())

    fun handleViewEvent(context: Context, event: DataConsumptionEvent) {
        when (event) {
            // The caller's context starts whichever app handles the URL. Every other event goes to
            // the data passes route.
            DataConsumptionEvent.OpenDataPassWebsite -> context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.data_consumption_data_pass_url)))
            )
            else -> navController.navigateToPath("data_passes")
        }
    }
}
