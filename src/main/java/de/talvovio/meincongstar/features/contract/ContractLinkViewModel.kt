package de.talvovio.meincongstar.features.contract

import androidx.activity.ComponentActivity
import de.talvovio.meincongstar.core.util.link.LinkHelper
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.timeout
import obfuscated.AppLogger
import obfuscated.Link

/**
 * Oeffnet den zum Link-Typ passenden Link des ausgewaehlten Vertrags.
 */
class ContractLinkViewModel(
	private val selectedContractRepository: ISelectedContractRepository,
	private val linkHelper: LinkHelper,
	private val linkType: Link.Type
) : BaseViewModel() {

	sealed class Action {
		data object Reset : Action()
		data object ShowRetry : Action()
		data class Close(val messageId: Int? = null) : Action()
	}

	/**
	 * Aktionen, die vom Screen verarbeitet werden
	 */
	val action = MutableStateFlow<Action>(Action.Reset)


	fun openContractLink(activity: ComponentActivity) {
		launchSafely({
			val baseContract = try {
				// timeout sits before filterNotNull, so null emissions also restart the 10-second
				// window; only a silent upstream times out.
				selectedContractRepository.selectedContract.timeout(10.seconds)
					.filterNotNull().first()
			} catch (e: TimeoutCancellationException) {
				// TimeoutCancellationException is a CancellationException; rethrown as another
				// type so it is handled as an error rather than cancellation.
				throw NullPointerException("timeout while waiting for contract")
			}

			val link = baseContract.links?.getMatchingLinkWithType(linkType)

			// A missing link or URL triggers a reload instead of the error path.
			if (link?.url == null) {
				loadContract()
			} else {
				linkHelper.launchLinkInCustomTab(link, activity, null)
				action.value = Action.Close(null)
			}
		}) { throwable ->
			AppLogger.log(throwable.message)
			showError.value = true
			action.value = Action.ShowRetry
		}
	}
}
