/*
 * Holds the feedback form's state. A feedback type from saved state selects the title, headline
 * and subject. The contract number and the customer's name are read once when the view model is
 * built. Later changes in the repositories do not reach them. sendEnabled is derived from the
 * typed message and the contract number, and onSendClicked emits the event the screen turns into
 * an email.
 */
package de.talvovio.meincongstar.features.feedback

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import de.talvovio.livedata.BindableField
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.livedata.map
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.penny.R
import javax.inject.Inject
import obfuscated.BaseViewModel

class FeedbackViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    customerRepository: CustomerRepository,
    selectedContractRepository: SelectedContractRepository,
    val resources: Resources,
) : BaseViewModel() {

    sealed class Event {
        data class NavigateToMainClient(val contractNumber: String, val firstName: String, val lastName: String) : Event()
    }

    val events = SingleLiveEvent<Event>()

    /**
     * A missing key falls back to index 0, the first entry. An index outside entries throws.
     */
    private val feedbackType = FeedbackType.entries[savedStateHandle.get<Int>("intent_extra_feedback_type") ?: 0]
    val title = resources.getString(feedbackType.titleRes)
    /**
     * RATING and PLAYSTORE have no headline, only an empty string.
     */
    val headline = when (feedbackType) {
        FeedbackType.RATING, FeedbackType.PLAYSTORE -> ""
        FeedbackType.PROBLEM -> resources.getString(R.string.feedback_report_problem_headline)
        FeedbackType.IDEA -> resources.getString(R.string.feedback_report_suggestion_headline)
    }

    val messageInput = BindableField("")

    /**
     * This is a snapshot of the flow's current value, and it is null when no contract is selected.
     */
    val contractNumber = selectedContractRepository.getSelectedContractFlow().value?.contractNumber
    /**
     * A missing customer leaves both names as empty strings.
     */
    private val firstName = customerRepository.customerState.value?.firstName.orEmpty()
    private val lastName = customerRepository.customerState.value?.lastName.orEmpty()

    /**
     * For example, message "Hi" with contract "123" gives true. "Hi" with a null or empty
     * contract, or an empty message with "123", gives false.
     */
    val sendEnabled = messageInput.map {
        it.isNotEmpty() && contractNumber != null && contractNumber.isNotEmpty()
    }

    val mailTo = resources.getString(R.string.intent_mail_to)
    val emailAddress = resources.getString(R.string.feedback_email_address)
    val subject = when (feedbackType) {
        FeedbackType.RATING, FeedbackType.PLAYSTORE -> ""
        FeedbackType.PROBLEM -> resources.getString(R.string.feedback_subject_problem)
        FeedbackType.IDEA -> resources.getString(R.string.feedback_subject_suggestion)
    }

    /** The send button: hands the contract and the customer's name on to the mail. */
    fun onSendClicked() {
        // Anything but true, including null, sends nothing. Because true requires a non-empty
        // contract number, orEmpty here only satisfies the non-null parameter.
        if (sendEnabled.value == true) {
            events.value = Event.NavigateToMainClient(contractNumber.orEmpty(), firstName, lastName)
        }
    }
}
