/*
 * Loads the pin-puk list and the current contract on the io scheduler and publishes the results on
 * the main thread into LiveData that the layout binds to. Both loads start as soon as the view
 * model is built. Every subscription goes into one CompositeSubscription, which is unsubscribed in
 * onCleared. A failed list load becomes a one-shot NextViewAction for the activity, while a
 * contract failure is only logged.
 */
package de.talvovio.meincongstar.features.pinpuks

import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.core.models.oauth.ReauthenticationFailedException
import de.talvovio.meincongstar.features.pinpuks.mars.PinPuk
import de.talvovio.meincongstar.shared.database.Contract
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class PinPuksViewModel @ViewModelInject constructor(
    private val pinPuksModel: PinPuksModel,
    contractModel: ContractModel
) : ViewModel() {

    private val subscriptions: CompositeSubscription = CompositeSubscription()

    enum class NextViewAction {
        HIDE_KEYBOARD,
        SHOW_ERROR,
        FINISH
    }

    /**
     * Starts true because init begins a load right away; doOnTerminate resets it on completion or
     * error.
     */
    val loading = MutableLiveData(true)

    /**
     * Stays null until a non-null contract arrives, because the filter drops null emissions and so
     * a later null never clears an earlier contract.
     */
    val contract: MutableLiveData<Contract?> = MutableLiveData(null)

    val pinPuks: MutableLiveData<List<PinPuk>> = MutableLiveData(listOf())

    val nextViewAction = SingleLiveEvent<NextViewAction>()

    init {
        loadPinPuks()

        subscriptions.add(
            contractModel.getCurrentContract()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(ContractPresentFilter)
                .subscribe(
                    { contract: Contract? -> this.contract.setValue(contract) },
                    ContractErrorLogger
                )
        )
    }

    private object ContractPresentFilter : Func1<Contract?, Boolean> {
        override fun call(contract: Contract?): Boolean {
            return contract != null
        }
    }

    private object ContractErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable, "Can't get contract from model")
        }
    }

    /**
     * A ReauthenticationFailedException closes the screen without logging; any other error is
     * logged and shown as the retry dialog.
     */
    private fun handleError(throwable: Throwable) {
        if (throwable is ReauthenticationFailedException) {
            nextViewAction.value = NextViewAction.FINISH
        } else {
            Timber.e(throwable, "PinPuk: Can't get pinPuk from model, after retry")
            nextViewAction.value = NextViewAction.SHOW_ERROR
        }
    }

    override fun onCleared() {
        super.onCleared()
        // In RxJava 1, once a CompositeSubscription is unsubscribed, anything added to it later is
        // unsubscribed at once, so a later loadPinPuks call would be cancelled immediately.
        subscriptions.unsubscribe()
    }

    fun loadPinPuks() {
        loading.value = true
        subscriptions.add(
            pinPuksModel.pinPuks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(PinPukListFilter)
                .doOnTerminate { loading.setValue(false) }
                .subscribe(
                    { pins ->
                        nextViewAction.value = NextViewAction.HIDE_KEYBOARD
                        // HIDE_KEYBOARD is emitted before the list is set. A null list is filtered
                        // out earlier, so it neither replaces the current list nor hides the
                        // keyboard.
                        pinPuks.value = pins
                    }
                ) { throwable ->
                    handleError(
                        throwable
                    )
                }
        )
    }

    private object PinPukListFilter : Func1<List<PinPuk>?, Boolean> {
        override fun call(pinPuks: List<PinPuk>?): Boolean {
            return pinPuks != null
        }
    }

}
