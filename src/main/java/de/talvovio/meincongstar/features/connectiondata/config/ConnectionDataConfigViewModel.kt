/*
 * Drives the connection data settings screen by mirroring the selected contract's connection data
 * config and merging its derived toggle states with the error dialog and in-progress flag into one
 * UI state. A configure event maps the toggles to a format and sends it to the repository. On
 * success the new values are written locally; on failure the old config is restored and an error
 * dialog offers a retry that replays the same event. Dismissing or navigating up publishes a
 * Finish event.
 */
package de.talvovio.meincongstar.features.connectiondata.config

import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.shared.database.ConnectionDataFormat
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.meincongstar.features.connectiondata.data.ConnectionDataRepository
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.ConnectionDataConfig
import obfuscated.ConnectionDataConfigUiState
import obfuscated.DialogButton
import obfuscated.ErrorParser
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import javax.inject.Inject

class ConnectionDataConfigViewModel @Inject constructor(
    private val selectedContractRepository: SelectedContractRepository,
    private val connectionDataRepository: ConnectionDataRepository,
    private val resources: Resources,
    private val tracking: Tracking
) : BaseViewModel() {

    /**
     * Stays null until a dismiss or navigate-up event sets a Finish value.
     */
    val finishEvents: MutableStateFlow<ViewModelEvent?> = MutableStateFlow(null)

    private val connectionDataConfig: MutableStateFlow<ConnectionDataConfig?> =
        MutableStateFlow(null)

    /**
     * A null config, before a contract arrives or when it has none, reads as inactive.
     */
    val isConnectionDataActive: DerivedStateFlow<Boolean> =
        connectionDataConfig.mapState { it?.active == true }

    /**
     * True only for SHORT; NONE and FULL both read as false.
     */
    private val isShortFormatActive: DerivedStateFlow<Boolean> =
        connectionDataConfig.mapState { it?.format == ConnectionDataFormat.SHORT }

    private val isConfiguring = MutableStateFlow(false)
    /**
     * A non-null error dialog takes precedence over the configuring dialog in uiState.
     */
    private val errorDialog: MutableStateFlow<DialogState.ErrorDialogState?> = MutableStateFlow(
        null
    )

    // Aggregated UI state
    val uiState: DerivedStateFlow<ConnectionDataConfigUiState> =
        combineStates(
            errorDialog,
            isConfiguring,
            isConnectionDataActive,
            isShortFormatActive
        ) { errorDialog, isConfiguring, isConnectionDataActive, isShortFormatActive ->
            ConnectionDataConfigUiState(
                dialog = errorDialog ?: if (isConfiguring) {
                    // Shown only while a request runs and no error is set.
                    DialogState.ContentState()
                } else {
                    DialogState.DialogHidden
                },
                isConnectionDataActive = isConnectionDataActive,
                isShortConnectionDataFormatActive = isShortFormatActive
            )
        }

    // keep the config in sync with the selected contract
    init {
        // Every emission of the selected contract overwrites the local config, replacing any value
        // applied locally after a configure call.
        viewModelScope.launch {
            selectedContractRepository.getSelectedContractFlow().collect { retrievedContract ->
                connectionDataConfig.value = retrievedContract?.connectionDataConfig
            }
        }
    }

    fun onEvent(event: ConnectionDataConfigEvent) {
        if (event is ConnectionDataConfigEvent.OnConfigureConnectionDataClick) {
            val active = event.active
            val useShortFormat = event.useShortFormat
            // Inactive always maps to NONE whatever the short flag is, e.g. (false, true) gives
            // NONE, (true, true) SHORT, (true, false) FULL.
            val format = when {
                !active -> ConnectionDataFormat.NONE
                useShortFormat -> ConnectionDataFormat.SHORT
                else -> ConnectionDataFormat.FULL
            }

            // Captured before launching so a failed request restores the value shown when the user
            // clicked.
            val previousConfig = connectionDataConfig.value

            viewModelScope.launch {
                try {
                    isConfiguring.value = true
                    // Clears an earlier error so the configuring dialog can show.
                    errorDialog.value = null
                    // If no config was loaded, the copy afterwards stays null and the toggles keep
                    // reading false.
                    connectionDataRepository.setConnectionDataConfig(
                        connectionDataConfigActive = active,
                        connectionDataFormat = format
                    )
                    // apply the new config locally once the update succeeded
                    connectionDataConfig.value = previousConfig?.copy(
                        active = active,
                        format = format,
                    )
                    // Only an on/off change is tracked, not a format-only change; with no previous
                    // config, null differs from active, so the event is sent.
                    if (previousConfig?.active != active) {
                        tracking.trackEvent(
                            "verbindungsdaten_nutzer",
                            TrackingEventType.Action,
                            active.toString(),
                            emptyMap()
                        )
                    }
                    isConfiguring.value = false
                } catch (e: ConnectionDataRepository.RefreshConnectionDataAndContractException) {
                    // Here the update itself went through, so the new values are applied locally
                    // and only logged, without an error dialog.
                    isConfiguring.value = false
                    connectionDataConfig.value = previousConfig?.copy(
                        active = active,
                        format = format,
                    )
                    AppLogger.logError(
                        e,
                        "Updated connectionDataConfig but subsequent refresh of data and contract failed"
                    )
                } catch (e: Exception) {
                    isConfiguring.value = false
                    // Falls back to the generic message unless ErrorParser yields non-null error
                    // text.
                    var errorMessage = resources.getString(R.string.error_dialog_message)
                    val standardErrorResponse = ErrorParser.parse(e)
                    standardErrorResponse?.errorText?.let {
                        errorMessage = it
                    }

                    // The retry button carries the same configure event, so it goes back through
                    // onEvent with identical toggles.
                    errorDialog.value = DialogState.ErrorDialogState(
                        message = errorMessage,
                        positiveButton = DialogButton(
                            R.string.dialog_positive,
                            ConnectionDataConfigEvent.OnDismissErrorDialogClick,
                        ),
                        negativeButton = DialogButton(
                            R.string.dialog_retry,
                            ConnectionDataConfigEvent.OnConfigureConnectionDataClick(
                                active,
                                useShortFormat
                            )
                        )
                    )

                    // restore the previous config
                    connectionDataConfig.value = previousConfig
                }
            }
        } else if (event == ConnectionDataConfigEvent.OnDismissErrorDialogClick ||
            event == ConnectionDataConfigEvent.NavigateUp
        ) {
            // Dismiss and back are handled alike; inactive connection data asks the screen to pop
            // the overview too.
            errorDialog.value = null
            finishEvents.value = ViewModelEvent.Finish(popOverviewScreen = !isConnectionDataActive.value)
        }
    }

    sealed class ViewModelEvent {
        data class Finish(val popOverviewScreen: Boolean) : ViewModelEvent()
    }
}
