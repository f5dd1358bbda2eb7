/*
 * Feeds the navigation drawer's UI state from the customer and avatar models through LiveData
 * fields the view observes. The init block opens three Rx streams: contract, option count and
 * avatar. Each does its work on the io scheduler, hands results to the main thread, and writes
 * them into the state fields. Those streams are collected in one composite subscription, which
 * onCleared ends. refresh and loadData only call into customerModel, and what they change reaches
 * the drawer through those same streams.
 */
package de.talvovio.meincongstar.features.main

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.lifecycle.ViewModel

import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.meincongstar.features.contracts.avatar.AvatarModel
import de.talvovio.meincongstar.features.contracts.avatar.Avatar
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.util.Flavor
import de.talvovio.penny.R

import rx.subscriptions.CompositeSubscription as b
import rx.schedulers.Schedulers
import timber.log.Timber

class NavigationDrawerViewModel @ViewModelInject constructor(
    resources: Resources,
    private val customerModel: CustomerModel,
    private val avatarModel: AvatarModel
) : ViewModel() {

    val isLoadingState = MutableLiveData(false)

    /**
     * Set from the contract type in onContractLoaded, so a type that is neither post-paid nor
     * pre-paid leaves both false.
     */
    val isPostPaidState = MutableLiveData(false)
    val isPrePaidState = MutableLiveData(false)

    val hasOptionsState = MutableLiveData(false)

    /**
     * True only when the matching URL is non-null and non-empty, so the view can hide a menu entry
     * that has no target.
     */
    val hasProlongationUrlState = MutableLiveData(false)
    val hasDevicePurchaseUrlState = MutableLiveData(false)

    val serviceName = MutableLiveData<String?>(null)
    val phoneNumber = MutableLiveData<String?>(null)

    /**
     * Kept alongside the boolean states so the view can open the link, and reset to null when a
     * contract carries no links.
     */
    var prolongationUrl: String? = null
    var devicePurchaseUrl: String? = null

    // The fallback avatar depends on the build flavor
    private val logoRes = when {
        Flavor.isTalvovioPenny() -> R.drawable.ic_talvovio_logo_plain
        Flavor.isJaMobilPenny() -> R.drawable.ic_vianetto_logo_white
        else -> R.mipmap.ic_launcher_penny
    }

    /**
     * Resolved once at construction and reused as the fallback every time the avatar stream yields
     * no drawable.
     */
    private val defaultAvatar: Drawable? =
        androidx.core.content.res.ResourcesCompat.getDrawable(resources, logoRes, null)

    /**
     * Starts with the fallback so the drawer shows a logo before any avatar arrives.
     */
    val avatarDrawable = MutableLiveData(defaultAvatar)

    val prolongContractTitle: String = resources.getString(R.string.prolong_contract_title)
    val devicePurchaseTitle: String = resources.getString(R.string.device_purchase_title)

    private val subscriptions = b()

    /**
     * Runs after the properties above are initialised in declaration order, which is why
     * defaultAvatar and avatarDrawable already exist when the avatar subscriber reads them.
     */
    init {
        subscriptions.add(
            customerModel
                .getContractObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { contract: Contract -> onContractLoaded(contract) },
                    ContractErrorHandler
                )
        )

        // distinctUntilChanged drops repeats, so counts 3, 3, 0 cause only two writes to
        // hasOptionsState.
        subscriptions.add(
            customerModel
                .getOptionCountObservable()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { optionCount: Int -> updateOptionMenu(optionCount) },
                    OptionCountErrorHandler
                )
        )

        // switchMap drops the avatar observation of the previous contract when a new one arrives;
        // a contract with a null msisdn emits null, which ends up as defaultAvatar.
        subscriptions.add(
            customerModel
                .getContractObservable()
                .switchMap<Avatar> { contract ->
                    contract.msisdn?.let {
                        this.avatarModel.observeAvatar(it)
                    } ?: rx.Observable.just<Avatar>(null)
                }
                .map(AvatarBitmapMapper(resources))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { bitmapDrawable: BitmapDrawable? ->
                        avatarDrawable.value =
                            bitmapDrawable ?: defaultAvatar
                    },
                    AvatarErrorHandler
                )
        )
    }

    private object ContractErrorHandler : rx.functions.Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable, "Couldn't get contract from model")
        }
    }

    private object OptionCountErrorHandler : rx.functions.Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable, "Couldn't get option count from model")
        }
    }

    /**
     * Yields null when either the avatar or its bitmap is null, and the subscriber turns that null
     * into the fallback.
     */
    private class AvatarBitmapMapper(private val resources: Resources) :
        rx.functions.Func1<Avatar, BitmapDrawable> {
        override fun call(avatarResult: Avatar?): BitmapDrawable? {
            return avatarResult?.bitmap?.let { BitmapDrawable(resources, it) }
        }
    }

    private object AvatarErrorHandler : rx.functions.Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable, "Couldn't get avatar from model")
        }
    }

    private object LoadCompletedAction : rx.functions.Action0 {
        override fun call() {
            Timber.i("load call completed")
        }
    }

    private object LoadErrorHandler : rx.functions.Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.e(throwable, "could not get load data")
        }
    }

    /**
     * A count of 0 or below hides the options entry; 1 or more shows it.
     */
    private fun updateOptionMenu(optionCount: Int) {
        hasOptionsState.value = optionCount > 0
    }

    /**
     * Ending the subscriptions here stops the streams from writing LiveData after the ViewModel is
     * gone.
     */
    override fun onCleared() {
        super.onCleared()
        subscriptions.unsubscribe()
    }

    /**
     * Only switches the model's cache on; new data reaches the drawer through the streams opened
     * in init.
     */
    fun refresh() {
        customerModel.setCacheEnabled(true)
    }

    fun onContractLoaded(contract: Contract) {
        val service = contract.service
        serviceName.value = service?.name
        phoneNumber.value = contract.phoneNumber
        isPostPaidState.value = contract.type == ContractType.POST_PAID
        isPrePaidState.value = contract.type == ContractType.PRE_PAID

        // With links present both URLs are copied; without links the URLs and their flags are
        // cleared so stale values from an earlier contract do not remain.
        contract.links?.let { links ->
            prolongationUrl = links.prolongationUrl
            devicePurchaseUrl = links.devicePurchaseUrl

            // An empty string counts as absent, so a link of "" gives false.
            hasProlongationUrlState.value = prolongationUrl.isNullOrEmpty().not()
            hasDevicePurchaseUrlState.value = devicePurchaseUrl.isNullOrEmpty().not()

        } ?: run {
            prolongationUrl = null
            devicePurchaseUrl = null
            hasProlongationUrlState.value = false
            hasDevicePurchaseUrlState.value = false
        }
    }

    /**
     * Only logs completion or failure; any loaded contract or option count reaches the drawer
     * through the streams in init.
     */
    fun loadData() {
        customerModel
            .loadCustomerWithMaxAge()
            .subscribeOn(Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(LoadCompletedAction, LoadErrorHandler)
    }

}
