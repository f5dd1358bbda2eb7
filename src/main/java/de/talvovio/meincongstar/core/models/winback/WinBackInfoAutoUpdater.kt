/*
 * Keeps the unique WorkManager job UpdateWinBackInfo in step with the selected contract. After app
 * creation, each emitted contract clears winBackState. The job then enqueues LoadWinBackInfoWork
 * for a TERMINATION_PLACED status and cancels the job otherwise. onComplete also cancels the job
 * and clears the state.
 */
package de.talvovio.meincongstar.core.models.winback

import android.app.Application
import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import javax.inject.Singleton
import obfuscated.AppDispatchers
import obfuscated.ApplicationScope
import obfuscated.CompletionCallback
import javax.inject.Inject
import obfuscated.Repository
import obfuscated.ApplicationObserver

@Repository
@Singleton
class WinBackInfoAutoUpdater @Inject constructor(
    private val selectedContractRepository: SelectedContractRepository,
    private val winBackRepository: WinBackRepository,
    private val context: Context
) : ApplicationObserver(), CompletionCallback {

    override fun appCreated(app: Application) {
        ApplicationScope.launch(AppDispatchers.io) {
            // collectLatest drops the handling of an older contract when a newer one arrives, so
            // the newest selection decides.
            selectedContractRepository.getSelectedContractFlow().collectLatest { contract ->
                winBackRepository.winBackState.value = null

                // A null contract gives a null status, which fails the check, so the job is
                // cancelled.
                val status = contract?.contractStatus
                val shouldRequestWinBack = status == Status.TERMINATION_PLACED

                if (shouldRequestWinBack) {
                    val request = OneTimeWorkRequest.Builder(LoadWinBackInfoWork::class.java)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10L, TimeUnit.SECONDS)
                        .setConstraints(
                            Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                        )
                        .build()
                    // REPLACE cancels any pending or running job with this name and starts the new
                    // request. Retries back off exponentially from 10 seconds and wait for a
                    // connected network.
                    WorkManager.getInstance(context).enqueueUniqueWork("UpdateWinBackInfo", ExistingWorkPolicy.REPLACE, request)
                } else {
                    WorkManager.getInstance(context).cancelUniqueWork("UpdateWinBackInfo")
                }
            }
        }
    }

    override fun onComplete() {
        WorkManager.getInstance(context).cancelUniqueWork("UpdateWinBackInfo")
        winBackRepository.winBackState.value = null
    }

    companion object
}
