/*
 * Decides which screen a tap on changing the tariff leads to. fetchChangeTariffData loads the
 * tariff change data off the main thread and sets loading around the request. It hands each result
 * to handleTariffData on the main thread. That method tracks an outcome event, then opens the
 * in-progress, pending-bank-data or tariff-change activity, or shows an error dialog. The dialog
 * is kept in currentDialog so that a new one replaces one still showing.
 */
package de.talvovio.meincongstar.features.mydata

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountModel
import de.talvovio.meincongstar.features.changetariff.ChangeTariffActivity
import de.talvovio.meincongstar.features.changetariff.ChangeTariffData
import de.talvovio.meincongstar.features.changetariff.ChangeTariffInProgressActivity
import de.talvovio.meincongstar.features.changetariff.ChangeTariffModel
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.ui.customviews.PendingScreenActivity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.Clock
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.askUserToRetryOnError
import de.talvovio.meincongstar.shared.util.onErrorComplete
import de.talvovio.penny.R
import org.threeten.bp.LocalDateTime
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class StartChangeTariffProcessViewModel @ViewModelInject constructor(
    private val changeBankAccountModel: ChangeBankAccountModel,
    private val changeTariffModel: ChangeTariffModel,
    private val viewAndEventTracking: ViewAndEventTracking,
    private val clock: Clock,
    private val externalUrls: ExternalUrls,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * Set true when the request subscribes and false when it ends either way; postValue lets this
     * happen from any thread.
     */
    val loading = MutableLiveData(false)

    /**
     * Holds the last error dialog built; it is lateinit, so showErrorDialog checks isInitialized
     * before touching it.
     */
    private lateinit var currentDialog: AppDialog

    private fun startPendingScreen(context: Context) =
        context.startActivity(Intent(context, PendingScreenActivity::class.java))

    private fun startChangeTariffScreen(context: Context) {
        val tariffActivity = Intent(context, ChangeTariffActivity::class.java)
        // Forwards the product id from the saved state under the same key; if the saved state has
        // none, the extra is null.
        tariffActivity.putExtra("productId",
            savedStateHandle.get<String>("productId"))
        context.startActivity(tariffActivity)
    }

    /**
     * Runs on each failed fetch, before the retry prompt, and tracks the failure under the product
     * change event.
     */
    private fun onError(e: Throwable) {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_PRODUCT_CHANGE, "serviceFailed")
        Timber.e(e, "failed to load tariff change data!")
    }

    private fun handleTariffData(context: Context, data: ChangeTariffData) {
        try {
            // True only when a pending bank data change time exists and lies after the current
            // time read from the injected clock; a null time counts as no pending change.
            val pendingDataChange =
                changeBankAccountModel.pendingChangeTime()?.isAfter(LocalDateTime.now(clock)) ?: false

            val successorContract = data.successorContract

            // Branch order sets priority: a successor contract wins over a pending bank data
            // change, and a pending change blocks even an allowed tariff change. Example:
            // tariffChangeAllowed true with a future pending time opens the pending screen.
            when {
                !data.tariffChangeAllowed && successorContract != null -> {
                    viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_PRODUCT_CHANGE, "inProgress")
                    startInProgressScreen(context, successorContract)
                }

                pendingDataChange -> {
                    viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_PRODUCT_CHANGE, "bankdataPending")
                    startPendingScreen(context)
                }

                data.tariffChangeAllowed -> {
                    viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_PRODUCT_CHANGE, "allowed")
                    startChangeTariffScreen(context)
                }

                successorContract == null -> {
                    viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_PRODUCT_CHANGE, "notAllowed")
                    // result codes 3, 4 and 6 get no "more information" button
                    val showMoreInfoButton = data.resultCode != 3 && data.resultCode != 4 && data.resultCode != 6
                    // Example: resultCode 5 with a null resultMessage shows the generic text
                    // together with the more-information button.
                    val errorMessage = data.resultMessage
                        ?: context.getString(R.string.change_tariff_error_pop_up_message)
                    showErrorDialog(context, errorMessage, showMoreInfoButton)
                }
            }
        } catch (e: Exception) {
            // Failures while starting an activity or building the dialog are only logged, so they
            // do not reach the Rx chain.
            Timber.e(e, "Starting product change process failed.")
        }
    }

    private fun startInProgressScreen(context: Context,
                                      successorContract: ChangeTariffData.SuccessorContract) {
        val intent = Intent(context, ChangeTariffInProgressActivity::class.java)
        // The extra key contains a space, and any reader must use this exact key.
        intent.putExtra("successor contract", successorContract)
        context.startActivity(intent)
    }

    private fun showErrorDialog(context: Context, errorMessage: String, showMoreInfoButton: Boolean) {
        // Dismisses a dialog still on screen so that repeated taps never stack error dialogs.
        if (this::currentDialog.isInitialized && currentDialog.isShowing) {
            currentDialog.dismiss()
        }
        currentDialog = AppDialogBuilder(context).apply {
            setTitle(context.getString(R.string.change_tariff_error_pop_up_title))
            setMessage(errorMessage)
            setPositiveButton(context.getString(R.string.change_tariff_error_pop_up_positive_button), null)
            // The more-information button opens an external page under the tariff change title.
            if (showMoreInfoButton) {
                setNegativeButton(
                    context.getString(R.string.change_tariff_error_pop_up_negative_button),
                    object : AppDialogBuilder.DialogButtonListener {
                        override fun onClicked(di: DialogInterface) {
                            externalUrls.openUrl(
                                context,
                                context.getString(R.string.change_tariff_more_information),
                                context.getString(R.string.change_tariff_title)
                            )
                        }
                    })
            }
        }.build().also { it.show() }
    }

    fun onChangeTariffClicked(context: Context) {
        // Tracks the tap itself; outcome events are tracked later in handleTariffData.
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_CHANGE_TARIFF)
        fetchChangeTariffData(context)
    }

    /**
     * Calling this directly skips the tap event. handleTariffData starts activities, so results
     * are observed on the main thread while the fetch runs on the io scheduler.
     */
    fun fetchChangeTariffData(context: Context) {
        changeTariffModel.fetchChangeTariffData()
            .toObservable()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { loading.postValue(true) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { loading.postValue(false) }
            .doOnError { onError(it) }
            .askUserToRetryOnError(context)
            .onErrorComplete()
            .subscribe {
                handleTariffData(context, it)
            }
    }
}
