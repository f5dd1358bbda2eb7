package de.talvovio.meincongstar.features.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.widget.compose.DataConsumptionWidgetConfigurationEvent
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DataConsumptionWidgetConfigUiState
import obfuscated.DialogButton

/**
 * The configuration of one data use widget (the host's configure intent or the widget's link name
 * it): the contract whose data use it shows and its colours, kept in the widget's options where
 * the updater and the widget read them.
 */
class DataConsumptionWidgetConfigViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val context: Context,
    private val contractSummariesRepository: ContractSummariesRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val updater: DataConsumptionWidgetUpdater,
) : BaseViewModel() {

    /** The colours a user can choose, each under its key in the widget's options. */
    enum class ColorToPick(val optionKey: String) {
        BACKGROUND("background color"),
        TEXT("text color"),
        USED_VOLUME("used volume color"),
    }

    val widgetId: Int = savedStateHandle.get<Int>(AppWidgetManager.EXTRA_APPWIDGET_ID)
        ?: savedStateHandle.get<String>("widgetInstanceId")?.toIntOrNull()
        ?: AppWidgetManager.INVALID_APPWIDGET_ID

    private val forceShowContractSelection = savedStateHandle.get<String>("forceShowContractSelection") == "true"
    private val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
    private var colorToPick: ColorToPick? = null

    /** True once the configuration is applied, false when the user leaves without it. */
    val finishEvents = MutableStateFlow<Boolean?>(null)

    val uiState = MutableStateFlow(
        DataConsumptionWidgetConfigUiState(
            dialogState = DialogState.ContentState(),
            contracts = emptyList(),
            selectedContract = null,
            backgroundColor = storedColor(ColorToPick.BACKGROUND),
            textColor = storedColor(ColorToPick.TEXT),
            usedVolumeColor = storedColor(ColorToPick.USED_VOLUME),
        )
    )

    init {
        loadContracts()
    }

    private fun storedColor(color: ColorToPick): Int? =
        if (options.containsKey(color.optionKey)) options.getInt(color.optionKey) else null

    private fun loadContracts() {
        uiState.update { it.copy(dialogState = DialogState.ContentState()) }
        viewModelScope.launch {
            try {
                val contracts = contractSummariesRepository.getContractSummaries(3600).filter { it.isSelectable }
                // A widget not yet bound to a contract starts with the contract chosen in the app.
                val contractId = options.getString("contract id", "-1").takeIf { it != "-1" }
                    ?: selectedContractRepository.systemDataStore.contractId
                uiState.update { state ->
                    state.copy(
                        dialogState = DialogState.DialogHidden,
                        // With one contract there is nothing to choose, unless the widget's
                        // contract has gone and the link asks for a new choice.
                        contracts = if (contracts.size > 1 || forceShowContractSelection) contracts else emptyList(),
                        selectedContract = contracts.find { it.id == contractId } ?: contracts.singleOrNull(),
                    )
                }
            } catch (e: IllegalStateException) {
                // Nobody is logged in: the widget follows the contract chosen after the login.
                uiState.update { it.copy(dialogState = DialogState.DialogHidden) }
            } catch (e: Exception) {
                AppLogger.warn(e, "Loading the contracts for the widget configuration failed")
                uiState.update {
                    it.copy(
                        dialogState = DialogState.ErrorDialogState(
                            positiveButton = DialogButton(R.string.dialog_retry, DataConsumptionWidgetConfigurationEvent.DialogConfirmClick),
                            negativeButton = DialogButton(R.string.dialog_negative, DataConsumptionWidgetConfigurationEvent.DialogDismissClick),
                        )
                    )
                }
            }
        }
    }

    fun handleEvent(event: DataConsumptionWidgetConfigurationEvent) {
        when (event) {
            is DataConsumptionWidgetConfigurationEvent.SelectContractClick ->
                uiState.update { it.copy(selectedContract = event.contract) }
            is DataConsumptionWidgetConfigurationEvent.PickColor -> colorToPick = event.color
            is DataConsumptionWidgetConfigurationEvent.SetCurrentColorClick -> uiState.update {
                when (colorToPick) {
                    ColorToPick.BACKGROUND -> it.copy(backgroundColor = event.color)
                    ColorToPick.TEXT -> it.copy(textColor = event.color)
                    ColorToPick.USED_VOLUME -> it.copy(usedVolumeColor = event.color)
                    null -> it
                }
            }
            DataConsumptionWidgetConfigurationEvent.DialogConfirmClick -> loadContracts()
            DataConsumptionWidgetConfigurationEvent.DialogDismissClick ->
                uiState.update { it.copy(dialogState = DialogState.DialogHidden) }
            DataConsumptionWidgetConfigurationEvent.ApplyClick -> apply()
            DataConsumptionWidgetConfigurationEvent.BackClick -> finishEvents.value = false
        }
    }

    private fun apply() {
        val state = uiState.value
        val contract = state.selectedContract
        options.putString("contract id", contract?.id ?: "-1")
        // The msisdn lets the updater find the contract again when its id changes.
        contract?.msisdn?.let { options.putString("msisdn", "${it.areaCode} - ${it.cli}") }
        mapOf(
            ColorToPick.BACKGROUND to state.backgroundColor,
            ColorToPick.TEXT to state.textColor,
            ColorToPick.USED_VOLUME to state.usedVolumeColor,
        ).forEach { (color, value) -> value?.let { options.putInt(color.optionKey, it) } }
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(widgetId, options)
        updater.onUpdate(intArrayOf(widgetId))
        finishEvents.value = true
    }
}
