/*
 * Singleton that exposes the repository's contract summaries together with a loading flag.
 * updateContractSummaries loads the summaries with the given expiration, ignores calls while a
 * load is running, logs any failure and, when asked, rethrows it.
 */
package de.talvovio.meincongstar.features.widget

import android.content.Context
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionRepository
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import javax.inject.Inject
import javax.inject.Singleton
import obfuscated.Repository

@Repository
@Singleton
class ContractSummaryListObserver @Inject constructor(
	val appContext: Context,
	val authRepository: AuthRepository,
	val dataConsumptionRepository: DataConsumptionRepository,
	val selectedContractRepository: SelectedContractRepository,
	val contractSummariesRepository: ContractSummariesRepository,
	val widgetTypes: Set<@JvmSuppressWildcards WidgetUpdater>
) {
	/**
	 * True only while a load is running; the finally block resets it even after an error.
	 */
	val loadingState = MutableStateFlow(false)
	val contractSummaries = contractSummariesRepository.contractSummaries

	suspend fun updateContractSummaries(expirationSeconds: Int, rethrowErrors: Boolean) {
		// Only one update may run at a time
		if (loadingState.value) return
		loadingState.value = true
		try {
			contractSummariesRepository.getContractSummaries(expirationSeconds)
		} catch (e: Exception) {
			AppLogger.warn(e, "Calling /contracts for data consumption widget(s) failed")
			// With rethrowErrors false, the caller sees a normal return after a failure.
			if (rethrowErrors) throw e
		} finally {
			// Without this reset, a failed load would leave the flag true and block every later
			// update.
			loadingState.value = false
		}
	}
}
