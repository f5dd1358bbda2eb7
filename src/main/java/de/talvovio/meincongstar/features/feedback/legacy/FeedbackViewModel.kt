package de.talvovio.meincongstar.features.feedback.legacy

import android.content.res.Resources
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.BindableField
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.livedata.combineLatest
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.features.feedback.FeedbackType
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.penny.R
import obfuscated.Config

/**
 * The older feedback screen (FeedbackActivity): the message the user types, and the mail to the
 * service with the message, the customer's name, the contract number, the app version and the
 * device, sent as a [UiEvent.SendEmailEvent] when the user taps send.
 */
class FeedbackViewModel @ViewModelInject constructor(
    savedStateHandle: SavedStateHandle,
    private val contractModel: ContractModel,
    private val customerModel: CustomerModel,
    private val config: Config,
    private val resources: Resources
) : ViewModel() {

    sealed class UiEvent {
        data class SendEmailEvent(val contractNumber: String) : UiEvent()
    }

    /** The type chosen in the help and service screen, sent as its ordinal. */
    val type = FeedbackType.entries[savedStateHandle.get<Int>("intent_extra_feedback_type") ?: 0]

    val toolbarTitle: String = resources.getString(type.titleRes)

    val headline: String = when (type) {
        FeedbackType.PROBLEM -> resources.getString(R.string.feedback_report_problem_headline)
        FeedbackType.IDEA -> resources.getString(R.string.feedback_report_suggestion_headline)
        else -> ""
    }

    val mailUri: String = resources.getString(R.string.intent_mail_to)
    val recipient: String = resources.getString(R.string.feedback_email_address)
    val subject: String = when (type) {
        FeedbackType.PROBLEM -> resources.getString(R.string.feedback_subject_problem)
        FeedbackType.IDEA -> resources.getString(R.string.feedback_subject_suggestion)
        else -> ""
    }

    val message = BindableField("")

    private val sending = BindableField(false)

    /** Send is possible with a message typed, while no mail is being sent. */
    val sendEnabled: LiveData<Boolean> = message.combineLatest(sending) { text, isSending ->
        !text.isNullOrBlank() && isSending != true
    }

    private val uiEvents = SingleLiveEvent<UiEvent>()
    val events: LiveData<UiEvent> get() = uiEvents

    fun setSending(isSending: Boolean) {
        sending.value = isSending
    }

    /** Sends the mail for the contract the user chose; without one nothing is sent. */
    fun onSendClicked() {
        val contractNumber = contractModel.getContract()?.contractNumber ?: return
        setSending(true)
        uiEvents.value = UiEvent.SendEmailEvent(contractNumber)
    }

    /** The mail's text (HTML): the message, then who sends it, from which contract and device. */
    fun body(contractNumber: String): String {
        val customer = customerModel.getCustomer()
        return listOf(
            "<p>${message.value.orEmpty()}</p>",
            resources.getString(R.string.feedback_additional_info_1),
            resources.getString(R.string.feedback_additional_info_2, customer?.firstName.orEmpty(), customer?.lastName.orEmpty()),
            resources.getString(R.string.feedback_additional_info_3),
            resources.getString(R.string.feedback_text_personal_data_notice),
            resources.getString(R.string.feedback_text_contract_number, contractNumber) + "<br />" +
                resources.getString(R.string.feedback_text_app_version, config.versionName),
            "<b>${resources.getString(R.string.feedback_text_device_information)}</b><br />" +
                resources.getString(R.string.feedback_text_manufacturer, Build.MANUFACTURER) + "<br />" +
                resources.getString(R.string.feedback_text_device_model, Build.MODEL) + "<br />" +
                resources.getString(R.string.feedback_text_os_version, Build.VERSION.RELEASE)
        ).joinToString("<br /><br />")
    }
}
