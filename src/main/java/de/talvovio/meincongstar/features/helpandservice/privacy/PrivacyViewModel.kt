package de.talvovio.meincongstar.features.helpandservice.privacy

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.SwitchState
import de.talvovio.penny.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import obfuscated.DialogButton
import obfuscated.PrivacyPolicyModel
import obfuscated.PrivacyUiState
import timber.log.Timber

/**
 * The privacy policy, for the older app (PrivacyActivity: loads the text from the backend
 * (privacy-policy, HTML) and, when a screen waits for the user to have read it, lets him
 * confirm that) and for the privacy screen (PrivacyScreen, PrivacyView: the policy, the tracking
 * choice and, when the opt-in opened it, the finish button that saves the choice).
 */
class PrivacyViewModel @ViewModelInject constructor(
    savedStateHandle: SavedStateHandle,
    private val privacyPolicyModel: PrivacyPolicyModel,
    private val systemDataStore: SystemDataStore,
    val consentStore: ConsentStore,
    val tracking: PrivacyTracking,
) : ViewModel() {

    /** Set by the screen: a caller waits for the confirmation, so the confirm button shows. */
    val startedForResult = MutableLiveData(false)

    val loading = MutableLiveData(false)

    /** The user confirmed having read the policy. */
    val finishEvent = SingleLiveEvent<Boolean>()

    /** Loading the policy failed. */
    val errorEvent = SingleLiveEvent<Throwable>()

    private var loadingText: Job? = null

    /**
     * Loads the policy into [textView], its links clickable. The backend's marker for links
     * leaving the app is dropped.
     */
    fun loadPrivacyText(textView: TextView) {
        loadingText?.cancel()
        loading.value = true
        loadingText = viewModelScope.launch {
            try {
                val html = privacyPolicyModel.getPrivacyPolicy()
                loading.value = false
                textView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
                textView.movementMethod = LinkMovementMethod.getInstance()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Timber.w(error, "Loading the privacy policy failed")
                loading.value = false
                errorEvent.value = error
            }
        }
    }

    fun onConfirmClicked() {
        finishEvent.value = true
    }

    /** Where the privacy screen goes next; the screen puts it back to Idle once done. */
    sealed class NextAction {
        data object Idle : NextAction()
        data object Back : NextAction()
        data object Close : NextAction()
        data class OpenUrl(val url: String) : NextAction()
    }

    /**
     * What the user last did on the privacy screen: finished (Idle), cancelled the loading
     * (Loading) or tapped a link of the policy (Content with its URL). Each is a new state, so a
     * link tapped twice opens twice.
     */
    sealed class ViewState {
        data object Idle : ViewState()
        data object Loading : ViewState()
        class Content(val text: String) : ViewState()
    }

    val viewState = MutableStateFlow<ViewState?>(null)

    val nextAction = MutableStateFlow<NextAction>(NextAction.Idle)

    /** The dialog above the privacy screen; null shows none. */
    val dialogState = MutableStateFlow<DialogState?>(DialogState.DialogHidden)

    private val htmlText = MutableStateFlow("")

    /** The tracking choice on the screen; null while the user has not decided. */
    val marketingConsent = MutableStateFlow(systemDataStore.userTrackingEnabled.value)

    val tariffCostsFlow = MutableStateFlow(false)

    /** The opt-in opens privacy with this argument, to have the choice saved here. */
    private val showFinishButton = savedStateHandle.get<Boolean>("ShowFinishButton") ?: false

    val uiState: StateFlow<PrivacyUiState> =
        combine(dialogState, htmlText, tariffCostsFlow, marketingConsent) { dialog, html, tariffCosts, marketing ->
            uiState(dialog, html, tariffCosts, marketing)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, uiState(DialogState.DialogHidden, "", false, null))

    init {
        viewModelScope.launch {
            viewState.filterNotNull().collect { state ->
                nextAction.value = when (state) {
                    ViewState.Idle -> NextAction.Close
                    ViewState.Loading -> NextAction.Back
                    is ViewState.Content -> NextAction.OpenUrl(state.text)
                }
            }
        }
    }

    private fun uiState(dialog: DialogState?, html: String, tariffCosts: Boolean, marketing: Boolean?) = PrivacyUiState(
        dialogState = dialog ?: DialogState.DialogHidden,
        htmlText = html,
        consentSwitch = SwitchState(R.string.privacy_tariff_costs_switch, tariffCosts, "privacy tariff costs switch"),
        marketingSwitch = SwitchState(R.string.privacy_marketing_switch, marketing == true, "privacy marketing switch"),
        showFinishButton = showFinishButton,
    )

    /** Shows the stored tracking choice and loads the policy. */
    fun loadInitialData() {
        marketingConsent.value = systemDataStore.userTrackingEnabled.value
        loadData()
    }

    /** Loads the policy text; a failure offers to retry or to leave. */
    fun loadData() {
        viewModelScope.launch {
            dialogState.value = DialogState.ContentState()
            try {
                htmlText.value = privacyPolicyModel.getPrivacyPolicy()
                dialogState.value = DialogState.DialogHidden
            } catch (e: Exception) {
                Timber.w(e, "Loading the privacy policy failed")
                dialogState.value = DialogState.ErrorDialogState(
                    positiveButton = DialogButton(R.string.dialog_retry, PrivacyEvent.LoadData),
                    negativeButton = DialogButton(R.string.dialog_negative, PrivacyEvent.Cancel),
                )
            }
        }
    }

    /**
     * The tracking switch. Outside the opt-in (no finish button) the switch is the choice itself,
     * so it is kept at once.
     */
    fun setMarketingConsent(enabled: Boolean) {
        marketingConsent.value = enabled
        if (!showFinishButton) consentStore.saveConsent(enabled)
    }
}
