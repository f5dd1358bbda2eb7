/*
 * Backs the detail screen of one booked option. loadData reads every option group and stores the
 * booked option whose tariffBookingId matches the saved optionId in optionState. Every displayed
 * value, such as the title, status icon and text, dates, info text and button state, is derived
 * from that state. Loading and termination both hand progressCount to createProgressTracker, which
 * showProgress and the cancel button read. Cancelling takes two steps: onCancelClicked emits a
 * confirm-dialog event, then terminateOption sends the order, reloads on success and emits retry
 * events on failure.
 */
package de.talvovio.meincongstar.features.options

import android.content.res.Resources

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.options.OptionGroupsRepository
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createProgressTracker
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.options.checkout.OptionOrderModel
import de.talvovio.penny.R

import java.time.format.DateTimeFormatter

import kotlinx.coroutines.flow.MutableStateFlow

import de.talvovio.livedata.SingleLiveEvent as LiveEvent
import javax.inject.Inject
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.BookedOption
import obfuscated.StatusMapper

class BookedOptionDetailViewModel @Inject constructor(
    private val resources: Resources,
    savedStateHandle: SavedStateHandle,
    contractSummariesRepository: ContractSummariesRepository,
    selectedContractRepository: SelectedContractRepository,
    private val navController: NavController,
    private val notificationHandler: NotificationBarController,
    private val optionGroupsRepository: OptionGroupsRepository,
    private val optionOrderModel: OptionOrderModel,
    @Date private val dateFormatter: DateTimeFormatter,
    private val viewAndEventTracking: Tracking,
) : BaseViewModel() {

    /**
     * Read once at construction. A missing entry makes the cast throw, so the screen must be
     * opened with an optionId argument.
     */
    private val optionId = savedStateHandle.get<String>("optionId") as String

    private val optionState = MutableStateFlow<BookedOption?>(null)
    val optionName = optionState.mapState { option ->
        option?.title.orEmpty()
    }
    private val statusState = optionState.mapState { option ->
        (option?.status).also {
            // Null is not in the list either, so a missing option or status is logged too. The
            // value itself still passes through unchanged.
            if (it !in listOf(Status.ACTIVE, Status.TERMINATION_PLACED, Status.ORDERED)) {
                AppLogger.log("Illegal status for bookedOption: %s", it)
            }
        }
    }
    /**
     * Falls back to 0 when there is no status.
     */
    val statusIcon = statusState.mapState { status -> if (status != null) StatusMapper.iconRes(status) else 0 }
    val statusText = statusState.mapState { status -> if (status != null) resources.getString(
        StatusMapper.textRes(status), "").orEmpty() else "" }
    val formattedEarliestChangeDate = optionState.mapState { option -> option?.earliestPossibleEndDate?.let(dateFormatter::format) }
    /**
     * Only ACTIVE and TERMINATION_PLACED show a start date. An ORDERED option gives null even when
     * its startDate is set.
     */
    val formattedBookedSinceDate = combineStates(statusState, optionState) { status, option ->
        if ((status == Status.ACTIVE || status == Status.TERMINATION_PLACED) && option != null) {
            option.startDate?.let(dateFormatter::format)
        } else null
    }
    /**
     * Feeds infoText only. It is non-null only when a termination is placed and requestedEndDate
     * exists.
     */
    private val formattedRequestedEndDate = combineStates(statusState, optionState) { status, option ->
        if (status == Status.TERMINATION_PLACED && option != null) {
            option.requestedEndDate?.let(dateFormatter::format)
        } else null
    }
    val infoText = combineStates(statusState, formattedRequestedEndDate) { status, date ->
        when (status) {
            Status.ACTIVE -> resources.getString(R.string.option_booked_info_text_active)
            // With no requested end date this branch yields null, so a placed termination can show
            // no info text at all.
            Status.TERMINATION_PLACED -> date?.let { resources.getString(R.string.option_booked_info_text_temination_placed, it) }
            Status.ORDERED -> resources.getString(R.string.option_booked_info_text_ordered)
            else -> null
        }
    }
    /**
     * Kept across failed attempts and replaced only after a successful termination, so a retry
     * reuses the same id.
     */
    private var requestId = HttpHeaderUtil.generateUuid()
    /**
     * The shared counter handed to every createProgressTracker call in this class.
     */
    private val progressCount = MutableStateFlow(0)
    val showProgress = progressCount.mapState { count -> count > 0 }
    /**
     * False until an option is loaded, when the option is not cancellable, and while showProgress
     * is true.
     */
    val enableCancelButton = combineStates(optionState, showProgress) { option, loading ->
        option != null && option.isCancellable && !loading
    }
    val retryVisible = MutableStateFlow(false)

    sealed class ViewEvent {
        data class ShowTerminationConfirmDialog(val bookedOption: BookedOption) : ViewEvent()
        data object ShowTerminationRetryDialog : ViewEvent()
        data object ShowLoadDataRetryDialog : ViewEvent()
    }

    val events = LiveEvent<ViewEvent>()

    /** The cancel button asks for a confirmation first. */
    fun onCancelClicked() {
        // Does nothing before an option is loaded.
        optionState.value?.let { events.value = ViewEvent.ShowTerminationConfirmDialog(it) }
    }

    private fun trackTermination(success: Boolean, errorCode: String?, errorDescription: String?) {
        // Events are sent only when success is true. error_code and error_description enter the
        // map only when they are non-null.
        if (success) {
            val title = "Optionskündigung erfolgreich ${optionName.value}"
            viewAndEventTracking.trackEvent(
                "option_termination_success",
                TrackingEventType.Transaction,
                title,
                mutableMapOf<String, String>().apply {
                    if (errorCode != null) put("error_code", errorCode)
                    if (errorDescription != null) put("error_description", errorDescription)
                })
        }
    }

    fun loadData(trackViewEvent: Boolean) {
        createProgressTracker(progressCount) {
            // Flattens the booked options of all groups so the lookup spans every group.
            val contractOptions = optionGroupsRepository.getOptionGroups()
                .flatMap { group -> group.bookedOptions }

            // find keeps the first match. With no match the state becomes null.
            optionState.value = contractOptions.find { it.tariffBookingId == optionId }

            val option = optionState.value
            when {
                // A missing option or status closes the screen. Because when stops at the first
                // true branch, view tracking is skipped in that case.
                option?.status == null -> navController.popBackStack()
                trackViewEvent -> viewAndEventTracking.trackViewEventWithParams(
                    listOf("vertrag", "optionen", "Gebuchte Option", optionName.value))
            }
        }
            .apply { onError = {
                retryVisible.value = true
                events.value = ViewEvent.ShowLoadDataRetryDialog
            } }.launchIn(viewModelScope, false)
    }

    fun terminateOption() {
        // Returns before any progress tracking when no option is loaded.
        val bookedOption = optionState.value ?: return
        createProgressTracker(progressCount) {
            try {
                optionOrderModel.terminateOption(requestId, bookedOption)

                // Reached only when terminateOption returns without throwing, so the next
                // termination gets a new id.
                requestId = HttpHeaderUtil.generateUuid()
                trackTermination(true, null, null)

                notificationHandler.showSuccessMessage(
                    resources.getString(
                            R.string.booked_option_details_cancel_successful,
                            optionName.value), "booked_option_details"
                )

                // Passes false so the refresh updates status and dates without sending another
                // view event.
                loadData(false)
            } catch (e: MarsError) {
                trackTermination(false, e.errorCode, e.message)
                retryVisible.value = true
                events.value = ViewEvent.ShowTerminationRetryDialog
            } catch (e: Exception) {
                trackTermination(false, null, e.message)
                retryVisible.value = true
                events.value = ViewEvent.ShowTerminationRetryDialog
            }

        }.apply { onError = {} }.launchIn(viewModelScope, true)
    }
}
