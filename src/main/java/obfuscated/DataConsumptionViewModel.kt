/*
 * Keeps the dashboard's data card in step with the repository's data-use flow. It maps each
 * emission through toState into a DataConsumptionState that starts as a skeleton. Updates are
 * asked for once on creation and on each refresh, always for the contract currently held in the
 * SystemDataStore. The companion's passState builds the card content and its error. It can be
 * called without a view model and with any DataConsumption and pass.
 */
package obfuscated

import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumption
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionPass
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionRepository
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionUpdateState
import de.talvovio.penny.R
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The dashboard's data card: the first pass of the selected contract's data use (the tariff's own
 * volume), loaded through the [DataConsumptionRepository] when the card is made and on refresh.
 */
class DataConsumptionViewModel @Inject constructor(
    val navController: NavController,
    private val dataConsumptionRepository: DataConsumptionRepository,
    private val systemDataStore: SystemDataStore,
    private val resources: Resources,
) : BaseViewModel(), CardViewModel {

    private val loading = MutableStateFlow(true)

    /**
     * Collected eagerly in viewModelScope, so the state stays current while the view model lives.
     * The initial value shows the skeleton and hides content and the arrow until the repository
     * first emits.
     */
    val uiState: StateFlow<DataConsumptionState> = dataConsumptionRepository.getDataConsumptionFlow()
        .map { consumption -> toState(consumption) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, DataConsumptionState(emptyPassState(), false, true, false))

    init {
        // Asked for on the main thread's next turn, after the repository's collector of update
        // requests (started when it was made) has subscribed; a request before that is lost.
        viewModelScope.launch { dataConsumptionRepository.triggerUpdate(systemDataStore.contractId) }
    }

    override fun setLoading(loading: Boolean) {
        this.loading.value = loading
    }

    /**
     * Each refresh triggers the repository update for the stored contract id, read at call time,
     * so a contract switch is picked up.
     */
    override suspend fun refreshSelectedContract(withLoadingIndicator: Boolean) {
        dataConsumptionRepository.triggerUpdate(systemDataStore.contractId)
    }

    /**
     * A new flow that is fixed at true, so this card always counts as available.
     */
    override fun isAvailable(): StateFlow<Boolean> = MutableStateFlow(true)

    fun handleViewEvent(event: DataConsumptionEvent) {
        // Only OpenDetails goes to the detail screen; every other event, the website link
        // included, navigates to data_passes.
        when (event) {
            DataConsumptionEvent.OpenDetails -> navController.navigateToPath("data_consumption_detail")
            else -> navController.navigateToPath("data_passes")
        }
    }

    private fun toState(consumption: DataConsumption?): DataConsumptionState {
        val pass = consumption?.passes?.firstOrNull()
        // The skeleton shows only while the first load runs and no pass exists yet. A null
        // consumption gives content with the empty pass state, while a pass already present shows
        // content even during LOADING_INITIALLY.
        val loadingInitially = pass == null && consumption?.updateState == DataConsumptionUpdateState.LOADING_INITIALLY
        return DataConsumptionState(
            passState = if (consumption == null) emptyPassState() else passState(resources, consumption, pass),
            showContent = !loadingInitially,
            showSkeleton = loadingInitially,
            showIcon = pass != null,
        )
    }

    /**
     * The state with no values and a config built from nulls: no book button, active, and no
     * warnings.
     */
    private fun emptyPassState() = DataConsumptionPassState(null, passConfig(null, null))

    companion object {
        /** What a data card shows of [pass] (none: only the error or the header). */
        fun passState(resources: Resources, consumption: DataConsumption, pass: DataConsumptionPass?): DataConsumptionPassState {
            // Checked in order, so an obsolete contract's error wins over slowed-down speed, which
            // wins over a missing pass. A NOMINAL state without a pass has no error, and the card
            // then shows only its header.
            val error = when {
                consumption.updateState == DataConsumptionUpdateState.OBSOLETE_CONTRACT_SELECTED -> ConsumptionCardError(
                    resources.getString(R.string.data_consumption_error_title),
                    resources.getString(R.string.data_consumption_error_obsolete)
                )
                pass?.speedStepDown == true -> ConsumptionCardError(
                    resources.getString(R.string.data_consumption_speed_step_down_title),
                    resources.getString(R.string.data_consumption_speed_step_down_body)
                )
                pass == null && consumption.updateState != DataConsumptionUpdateState.NOMINAL -> ConsumptionCardError(
                    resources.getString(R.string.data_consumption_error_title),
                    resources.getString(R.string.data_consumption_error_body)
                )
                else -> null
            }
            val values = pass?.let {
                // The volume text is a value and a unit joined by one space, so splitting gives
                // both. For example, 10e9 initial bytes with 3.5e9 used leaves 6.5e9, which
                // becomes "6,5 GB" and splits into "6,5" and "GB".
                val (value, unit) = it.getRemainingVolumeText().split(" ")
                DataConsumptionCardData(
                    title = it.getTitle(resources),
                    remainingVolume = value,
                    unit = unit,
                    consumptionPercent = it.getRemainingFraction(),
                    initialVolumeDescription = it.getInitialVolumeDescription(resources),
                    remainingTime = it.getRemainingTimeText(resources),
                    lastActiveDay = it.endDate?.let { day -> resources.getString(R.string.data_consumption_valid_until, day) },
                    lastUpdated = consumption.timestamp?.let { time ->
                        resources.getString(R.string.data_consumption_last_updated, time.format(DateFormatter.formatter), time.format(DateTimeFormatter.ofPattern("HH:mm")))
                    },
                    infoText = if (it.lowDataWarning) resources.getString(R.string.data_consumption_low_data_warning) else null,
                    isInfoWarning = it.lowDataWarning,
                )
            }
            // The error is set with copy, because passConfig always builds its config with a null
            // error.
            return DataConsumptionPassState(values, passConfig(consumption, pass).copy(error = error))
        }

        // The value turns to the error colour under a low-data warning. isActive is false only for
        // an obsolete contract, so a null consumption counts as active, and isUnlimited is always
        // false.
        private fun passConfig(consumption: DataConsumption?, pass: DataConsumptionPass?) =
            DataConsumptionPassConfig(
                valueTextStyle = FairTheme.typography.valueText.copy(
                    color = if (pass?.lowDataWarning == true) FairTheme.colors.error else FairTheme.colors.textColor
                ),
                descriptionTextStyle = FairTheme.typography.unitText.copy(color = FairTheme.colors.textColor),
                showBookButton = consumption?.bookableDataPassesAvailable == true,
                error = null,
                isActive = consumption?.updateState != DataConsumptionUpdateState.OBSOLETE_CONTRACT_SELECTED,
                isSpeedStepDown = pass?.speedStepDown == true,
                lowDataWarning = pass?.lowDataWarning == true,
                isUnlimited = false,
            )
    }
}
