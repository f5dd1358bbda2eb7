package de.talvovio.meincongstar.features.contract

import androidx.activity.ComponentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.launchCatching
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.features.deeplink.DeepLink
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.timeout
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.Link
import obfuscated.getMatchingLinkWithType

/**
 * Oeffnet den zum Link-Typ passenden Link des ausgewaehlten Vertrags.
 */
class ContractLinkViewModel(
	private val selectedContractRepository: SelectedContractRepository,
	private val linkHelper: LinkHelper,
	private val linkType: Link.Type
) : BaseViewModel() {

	/** The link of the deep link this screen was opened for (PROLONG_CONTRACT or DEVICE_PURCHASE). */
	@Inject
	constructor(
		selectedContractRepository: SelectedContractRepository,
		linkHelper: LinkHelper,
		savedStateHandle: SavedStateHandle
	) : this(selectedContractRepository, linkHelper, Link.Type.valueOf(savedStateHandle.get<DeepLink>("DeepLink")!!.name))

	sealed class Action {
		data object Reset : Action()
		data object ShowRetry : Action()
		data class Close(val messageId: Int? = null) : Action()
	}

	/**
	 * Aktionen, die vom Screen verarbeitet werden
	 */
	val action = MutableStateFlow<Action>(Action.Reset)

	/** Set while the contract is reloaded. */
	val progress = MutableStateFlow(false)

	/** Set when opening the link failed; the screen offers to retry. */
	val showError = MutableStateFlow(false)


	fun openContractLink(activity: ComponentActivity) {
		launchCatching(viewModelScope, { throwable ->
			AppLogger.log(throwable.message)
			showError.value = true
			action.value = Action.ShowRetry
		}) {
			val baseContract = try {
				// timeout sits before filterNotNull, so null emissions also restart the 10-second
				// window; only a silent upstream times out.
				selectedContractRepository.getSelectedContractFlow().timeout(10.seconds)
					.filterNotNull().first()
			} catch (e: TimeoutCancellationException) {
				// TimeoutCancellationException is a CancellationException; rethrown as another
				// type so it is handled as an error rather than cancellation.
				throw NullPointerException("timeout while waiting for contract")
			}

			val link = baseContract.links?.getMatchingLinkWithType(linkType)

			// A missing link or URL triggers a reload and offers to retry with the reloaded contract.
			if (link?.url == null) {
				loadContract()
				showError.value = true
				action.value = Action.ShowRetry
			} else {
				linkHelper.launchLinkInCustomTab(link, activity, null)
				action.value = Action.Close(null)
			}
		}
	}

	/** Reloads the selected contract, whose links may have changed; a failure offers to retry. */
	fun loadContract() {
		showError.value = false
		createActionWithProgress(progress) {
			selectedContractRepository.getContract(0)
		}.apply {
			onError = { throwable ->
				AppLogger.log(throwable.message)
				showError.value = true
				action.value = Action.ShowRetry
			}
		}.launchIn(viewModelScope)
	}
}
