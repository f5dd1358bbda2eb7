package de.talvovio.meincongstar.features.contractselection

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Parcelable
import android.telephony.euicc.EuiccManager
import androidx.annotation.StringRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto
import de.talvovio.meincongstar.core.network.mars.contracts.LegitimationStatusDto
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber
import de.talvovio.penny.R
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.ProtectedApiService
import obfuscated.StatusMapper
import obfuscated.resetToLogin

/**
 * The status of the contract of the argument "contract id": what it still waits for (its SIM card,
 * the activation, the identification with PostIdent) and the action that moves it on: activating
 * the SIM card or the eSIM, or starting PostIdent.
 */
class ContractDetailsViewModel @Inject constructor(
    private val resources: Resources,
    private val context: Context,
    private val contractSummariesRepository: ContractSummariesRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val protectedServices: ProtectedApiService,
    private val authRepository: AuthRepository,
    private val navController: NavController,
    @Date private val dateTimeFormatter: DateTimeFormatter,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel() {

    private val contractId: String = checkNotNull(savedStateHandle["contract id"])

    /** The conversation (X-B3-ConversationId) this screen's changes belong to. */
    val token: String = UUID.randomUUID().toString()

    private val retrievingContracts = MutableStateFlow(false)
    private val processing = MutableStateFlow(false)

    /** The progress shows while the contracts load and while an activation runs. */
    val isRetrievingContractsLiveData: StateFlow<Boolean> =
        combineStates(retrievingContracts, processing) { retrieving, processing -> retrieving || processing }

    /** The text of the progress while an activation runs; the general one otherwise. */
    val isProcessingLiveData: StateFlow<CharSequence?> =
        processing.mapState { if (it) resources.getString(R.string.contract_details_activation_in_progress) else null }

    val activationError = MutableStateFlow(ActivationError.NONE)

    /** An error dialog shows only while this is true; it is set when an error is reported. */
    val showActivationErrorDialog = MutableStateFlow(false)

    val legitimationStatus = MutableStateFlow<LegitimationState?>(null)

    val contractDetailsScreenState = MutableStateFlow<ContractDetailsScreenState>(ContractDetailsScreenState.Initial)

    /** What the phone's eSIM setup gets; set before [ContractDetailsScreenState.StartEsimActivation]. */
    var activationInstructions = ActivationInstructions(Intent())
        private set

    /** The page with the eSIM's QR code, for a phone without eSIM support. */
    val esimActivationUrl = MutableStateFlow<String?>(null)

    val contract: StateFlow<ContractSummaryDto?> =
        contractSummariesRepository.contractSummaries.mapState { summaries -> summaries?.firstOrNull { it.id == contractId } }

    val pendingAction: StateFlow<PendingAction> =
        combineStates(contract, legitimationStatus) { contract, legitimation -> resolvePendingAction(contract, legitimation) }

    val uiState: StateFlow<ContractDetailsUiState?> =
        combineStates(contract, pendingAction, legitimationStatus) { contract, action, legitimation ->
            contract?.let { uiStateOf(it, action, legitimation) }
        }

    private fun uiStateOf(contract: ContractSummaryDto, action: PendingAction, legitimation: LegitimationState?) =
        ContractDetailsUiState(
            productName = contract.product.title,
            msisdn = contract.msisdn?.let { PhoneNumber(it.areaCode, it.cli).format("%1\$s\u00a0%2\$s") },
            contractNumber = contract.contractNumber,
            status = resources.getString(StatusMapper.textRes(contract.state), ""),
            startDate = contract.startDate?.let(dateTimeFormatter::format),
            endDate = contract.endDate?.let(dateTimeFormatter::format),
            headline = action.headline,
            infoText = action.infoText,
            buttonText = action.buttonText,
            legitimationCode = legitimation?.postIdent?.caseId.takeIf { action == PendingAction.START_LEGITIMATION },
        )

    /**
     * A SIM card that can be activated wins over the identification, which wins over what the
     * contract's state tells (SIM card on its way, activation running).
     */
    private fun resolvePendingAction(contract: ContractSummaryDto?, legitimation: LegitimationState?): PendingAction = when {
        contract == null -> PendingAction.NONE
        contract.canActivateSim && contract.simType == "ESIM" -> PendingAction.ACTIVATE_ESIM
        contract.canActivateSim -> PendingAction.ACTIVATE_SIM
        legitimation != null && !legitimation.legitimated -> PendingAction.START_LEGITIMATION
        contract.state == Status.DISPATCHED && ProductType.fromApiValue(contract.product.type) == ProductType.POST_PAID ->
            PendingAction.EXPECT_SIM_DELIVERY
        contract.state == Status.DISPATCHED || contract.state == Status.ACTIVATION_REQUESTED -> PendingAction.EXPECT_SIM_ACTIVATION
        else -> PendingAction.NONE
    }

    /** Loads the contracts again; when that fails, the screen offers to retry. */
    fun refreshModel() = load(ContractDetailsScreenState.ContractsLoadingError)

    /**
     * Loads what may have changed while the user was away (in PostIdent, the eSIM setup or a web
     * page) in the conversation [conversationId]: the contracts and, for an ordered contract, the
     * legitimation status.
     */
    fun reloadDataThatCouldHaveChanged(conversationId: String) {
        AppLogger.info("Reloading contract $contractId ($conversationId)")
        load(if (contract.value == null) ContractDetailsScreenState.ContractsLoadingError else ContractDetailsScreenState.RefreshError)
    }

    private fun load(errorState: ContractDetailsScreenState) {
        viewModelScope.launch {
            retrievingContracts.value = true
            try {
                contractSummariesRepository.getContractSummaries(0)
                if (contract.value?.state == Status.ORDERED) loadLegitimationStatus()
            } catch (e: Exception) {
                AppLogger.warn(e, "Loading contract $contractId failed")
                showError(errorState)
            } finally {
                retrievingContracts.value = false
            }
        }
    }

    private suspend fun loadLegitimationStatus() {
        val status = protectedServices.getLegitimationStatus(selectedContractRepository.systemDataStore.customerId)
        legitimationStatus.value = LegitimationState.from(status)
    }

    /** The button of the teaser: activates the SIM card or the eSIM, or starts PostIdent. */
    fun onPrimaryButtonClick() {
        when (pendingAction.value) {
            PendingAction.ACTIVATE_SIM -> activateSim()
            PendingAction.ACTIVATE_ESIM -> startEsimActivation()
            PendingAction.START_LEGITIMATION -> contractDetailsScreenState.value = ContractDetailsScreenState.StartLegitimation
            else -> Unit
        }
    }

    /** The PostIdent code was copied, to be entered in the PostIdent app. */
    fun onLegitimationCodeCopied() {
        contractDetailsScreenState.value = ContractDetailsScreenState.CaseIdCopied
    }

    /**
     * Activates the SIM card, then loads the contracts so that its new state shows. A refusal
     * becomes [activationError]: 403 asks for a new login, 412 for the identification; any other
     * gets the general message.
     */
    private fun activateSim() {
        viewModelScope.launch {
            processing.value = true
            val error = try {
                val response = selectedContractRepository.activateContract(token, contractId)
                when {
                    response.isSuccessful -> ActivationError.NONE
                    response.code() == 403 -> ActivationError.NOT_AUTHORIZED
                    response.code() == 412 -> ActivationError.LEGI_VERIFACTION_REQUIRED
                    else -> ActivationError.OTHER
                }
            } catch (e: Exception) {
                AppLogger.warn(e, "Activating contract $contractId failed")
                ActivationError.OTHER
            } finally {
                processing.value = false
            }
            if (error == ActivationError.NONE) {
                load(ContractDetailsScreenState.RefreshError)
            } else {
                showActivationErrorDialog.value = true
                activationError.value = error
            }
        }
    }

    /**
     * Asks for the eSIM profile: a phone with eSIM support hands its activation code to its eSIM
     * setup, any other opens the page with the profile's QR code.
     */
    private fun startEsimActivation() {
        val supported = context.getSystemService(EuiccManager::class.java)?.isEnabled == true
        viewModelScope.launch {
            processing.value = true
            try {
                val eSim = protectedServices.getEsim(selectedContractRepository.systemDataStore.customerId, contractId, supported)
                val activationCode = eSim.activationCode
                if (supported && activationCode != null) {
                    activationInstructions = ActivationInstructions(
                        Intent(EuiccManager.ACTION_START_EUICC_ACTIVATION)
                            .putExtra(EuiccManager.EXTRA_USE_QR_SCANNER, false)
                            .putExtra(Intent.EXTRA_TEXT, activationCode)
                    )
                    contractDetailsScreenState.value = ContractDetailsScreenState.StartEsimActivation
                } else {
                    esimActivationUrl.value = checkNotNull(eSim.qrCodeUrl)
                    contractDetailsScreenState.value = ContractDetailsScreenState.StartEsimActivationWithQRCode
                }
            } catch (e: Exception) {
                AppLogger.warn(e, "Loading the eSIM of contract $contractId failed")
                showActivationErrorDialog.value = true
                activationError.value = ActivationError.OTHER
            } finally {
                processing.value = false
            }
        }
    }

    /** Opens the management of the contract's SIM card. */
    fun openSimCardManagement() {
        contractDetailsScreenState.value = ContractDetailsScreenState.ManageSimCardScreen(null, contract.value?.product?.title)
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logoutUser()
            navController.resetToLogin()
        }
    }

    private fun showError(state: ContractDetailsScreenState) {
        showActivationErrorDialog.value = true
        contractDetailsScreenState.value = state
    }

    enum class ActivationError {
        NONE,
        NOT_AUTHORIZED,
        LEGI_VERIFACTION_REQUIRED,
        OTHER,
    }

    /** What the contract waits for, with the teaser's texts and its button. */
    enum class PendingAction(@StringRes val headline: Int?, @StringRes val infoText: Int?, @StringRes val buttonText: Int?) {
        NONE(null, null, null),
        EXPECT_SIM_DELIVERY(R.string.contract_details_shipped_teaser_headline, R.string.contract_details_shipped_teaser_info_text, null),
        ACTIVATE_SIM(
            R.string.contract_details_needs_activation_teaser_headline,
            R.string.contract_details_needs_activation_teaser_info_text,
            R.string.contract_details_activate_sim,
        ),
        ACTIVATE_ESIM(
            R.string.contract_details_needs_activation_teaser_headline,
            R.string.contract_details_needs_activation_teaser_info_text,
            R.string.esim_activate_button,
        ),
        EXPECT_SIM_ACTIVATION(
            R.string.contract_details_expect_activation_teaser_headline,
            R.string.contract_details_expect_activation_teaser_info_text,
            null,
        ),
        START_LEGITIMATION(
            R.string.contract_details_expect_activation_teaser_headline,
            R.string.contract_details_expect_activation_teaser_info_text,
            R.string.contract_details_start_legitimation,
        ),
    }

    /** The customer's legitimation; [postIdent] while the identification is still to be done. */
    data class LegitimationState(val legitimated: Boolean, val postIdent: PostIdent?) {
        companion object {
            fun from(dto: LegitimationStatusDto) = LegitimationState(
                legitimated = dto.status == "LEGITIMATED",
                postIdent = dto.pendingLegitimation?.identificationUrl?.let { url ->
                    val code = dto.pendingLegitimation.identificationCode
                    PostIdent(url, code.orEmpty(), code)
                },
            )
        }
    }

    /** The PostIdent app's link to the case, what its store page is opened with (the case's code), the code. */
    data class PostIdent(val deepLink: String, val marketArgument: String, val caseId: String?)

    /** The request that starts the phone's eSIM setup with the profile's activation code. */
    data class ActivationInstructions(val activationRequest: Intent)

    sealed class ContractDetailsScreenState {
        data object Initial : ContractDetailsScreenState()
        data object StartLegitimation : ContractDetailsScreenState()
        data object CaseIdCopied : ContractDetailsScreenState()
        data object ContractsLoadingError : ContractDetailsScreenState()
        data object SimCardManagementError : ContractDetailsScreenState()
        data object RefreshError : ContractDetailsScreenState()
        data object StartEsimActivation : ContractDetailsScreenState()
        data object StartEsimActivationWithQRCode : ContractDetailsScreenState()
        data object EsimActivationSuccessScreen : ContractDetailsScreenState()
        data object PostboxScreen : ContractDetailsScreenState()
        data object ServiceScreen : ContractDetailsScreenState()
        data class ManageSimCardScreen(val simCard: Parcelable?, val friendlyName: String?) : ContractDetailsScreenState()
        data object InstallmentPlansWebView : ContractDetailsScreenState()
    }
}

/** What the contract details show of the contract and of what it waits for. */
data class ContractDetailsUiState(
    val productName: String,
    val msisdn: String?,
    val contractNumber: String,
    val status: String,
    val startDate: String?,
    val endDate: String?,
    @StringRes val headline: Int?,
    @StringRes val infoText: Int?,
    @StringRes val buttonText: Int?,
    val legitimationCode: String?,
)
