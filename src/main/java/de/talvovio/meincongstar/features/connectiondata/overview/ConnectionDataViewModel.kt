/*
 * Turns the repository's connection records into display items and one UI state for the connection
 * data overview. Records flow from repository.records into the private records flow, are mapped to
 * ConnectionDataItem values with icon, unit, date, time, subject and amount texts, and are
 * combined with the loading flag and error dialog into uiState. fetchData raises isLoading around
 * a refresh and reports failures through toastState. On creation the view model also opens the
 * configuration path when the selected contract lacks an active connection data config.
 */
package de.talvovio.meincongstar.features.connectiondata.overview

import android.content.res.Resources
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.firstNotNull
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.meincongstar.features.connectiondata.data.ConnectionDataRepository
import de.talvovio.meincongstar.features.connectiondata.data.Record
import de.talvovio.meincongstar.features.connectiondata.data.RecordType
import de.talvovio.penny.R
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.ConnectionDataItem
import obfuscated.ConnectionDataUiState
import obfuscated.Contract
import javax.inject.Inject
import obfuscated.formatDate
import androidx.lifecycle.viewModelScope

internal class ConnectionDataViewModel @Inject internal constructor(
    selectedContractRepository: SelectedContractRepository,
    internal val repository: ConnectionDataRepository,
    internal val resources: Resources,
    private val navController: NavController,
) : BaseViewModel() {
    /**
     * Set to ShowFailureToast by showFetchError with the message to show.
     */
    internal val toastState: MutableStateFlow<ToastState> = MutableStateFlow(ToastState.None)
    /**
     * Written only by the repository observer in init.
     */
    private val records: MutableStateFlow<List<Record>> = MutableStateFlow(emptyList())
    private val isLoading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * init reads its first non-null contract to decide whether to open the configuration screen.
     */
    private val activeConfigState: DerivedStateFlow<Contract?> =
        selectedContractRepository.getSelectedContractFlow()
    /**
     * Cleared by loadConnectionData and by the dismiss event; while non-null it wins over the
     * loading state in uiState.
     */
    internal val errorDialogEvent = MutableStateFlow<DialogState.ErrorDialogState?>(null)

    private val items: DerivedStateFlow<List<ConnectionDataItem>> = records.mapState {
        it.map {
            // Record types are matched against the RecordType formatDescription strings; any other
            // type gets the coins icon.
            val icon = when (it.type) {
                RecordType.SMS.formatDescription -> R.drawable.ic_fair_mail
                RecordType.TELEPHONY.formatDescription -> R.drawable.ic_fair_phone
                else -> R.drawable.ic_fair_coins
            }
            val unit = when {
                it.type == RecordType.SMS.formatDescription ->
                    resources.getString(R.string.connection_data_list_unit_sms, it.count)

                // Single-digit telephony counts get a leading zero
                it.type == RecordType.TELEPHONY.formatDescription ->
                    resources.getString(
                        R.string.connection_data_list_unit_telephony,
                        if (it.count.length == 1) "0${it.count}" else it.count
                    )

                else ->
                    resources.getString(R.string.connection_data_list_unit_other, it.count)
            }
            val date = dateFormatter.format(it.date) ?: ""
            val format = it.date.toLocalDate().formatDate()
            val time = timeFormatter.format(it.date) ?: ""
            // Subject "X" with network "Y" gives "X (Y)"; with only a network the leading space is
            // trimmed to "(Y)", and with neither the result is empty.
            val subject = "${it.subject ?: ""} ${it.network?.run { "($this)" } ?: ""}".trim()
            val amount = resources.getString(R.string.connection_data_list_amount, it.amount)
            val contentDescription =
                resources.getString(R.string.connection_data_list_amount_content_description, it.amount)

            ConnectionDataItem(icon, unit, date, format, time, subject, amount, contentDescription)
        }
    }

    /**
     * Stays false during a fetch, so the empty message only appears once loading ends with no
     * records.
     */
    private val showIsEmptyMessage: DerivedStateFlow<Boolean> =
        combineStates(isLoading, records) { isLoading, data -> !isLoading && data.isEmpty() }

    /**
     * The dialog state is the error dialog if one is set, otherwise ContentState while loading,
     * otherwise DialogHidden.
     */
    internal val uiState = combineStates(
        errorDialogEvent,
        isLoading,
        items,
        showIsEmptyMessage
    ) { errorDialog, isLoading, records, showIsEmptyMessage ->
        ConnectionDataUiState(
            state = errorDialog
                ?: if (isLoading) DialogState.ContentState() else DialogState.DialogHidden,
            items = records.toList(),
            showIsEmptyMessage = showIsEmptyMessage
        )
    }

    init {
        repository.records.observe(viewModelScope) {
            records.value = it
        }

        viewModelScope.launch {
            val activeConfig = activeConfigState.firstNotNull()
            // A null config or a null active flag also counts as inactive and triggers navigation.
            if (activeConfig.connectionDataConfig?.active != true) {
                navController.navigateToPath("connection_data_config")
            }
        }
    }

    /** Loads the records again, with the progress shown; a failure shows its toast. */
    fun fetchData() {
        viewModelScope.launch {
            isLoading.value = true
            try {
                loadConnectionData()
            } catch (e: Exception) {
                showFetchError(e)
            } finally {
                // Runs on success and failure alike, so the progress never stays shown after a
                // fetch ends.
                isLoading.value = false
            }
        }
    }

    fun onEvent(event: OverviewEvent) {
        when (event) {
            is OverviewEvent.OnDismissErrorDialogClick ->
                errorDialogEvent.value = null

            is OverviewEvent.OnSettingsClick ->
                navController.navigateToPath("connection_data_config")
        }
    }

    internal sealed class ToastState {
        data object None : ToastState()
        data class ShowFailureToast(val message: String) : ToastState()
    }

    companion object {
        /**
         * Day, month and two-digit year separated by dots; the time uses 24-hour clock with
         * seconds.
         */
        private val dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yy")
        private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
    }
}
