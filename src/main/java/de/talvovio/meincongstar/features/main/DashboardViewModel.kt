/*
 * Backs the dashboard screen: it turns the current contract stream into LiveData flags for buttons
 * and USSD shortcuts, and sends one-shot UiEvents through `events` for dialogs, win-back offers
 * and top-up requests. Rx streams run on the io scheduler and deliver on the main thread. Their
 * subscriptions go into one CompositeSubscription that is released in onCleared. Methods that
 * launch screens or request permissions take the caller's Activity or Context, so the ViewModel
 * keeps no reference to it. Tracking events are sent alongside each user action.
 */
package de.talvovio.meincongstar.features.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.util.Pair
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.livedata.map
import de.talvovio.meincongstar.features.connectiondata.ConnectionDataActivity
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.deeplink.DeepLinkHelper
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.topup.TopUpActivity
import de.talvovio.meincongstar.features.winback.WinBackActivity
import de.talvovio.meincongstar.features.winback.WinBackModel
import de.talvovio.meincongstar.prompts.rating.ProposeRatingModel
import de.talvovio.meincongstar.prompts.whatsnew.WhatsNewModel
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.database.WinBack
import de.talvovio.meincongstar.shared.network.Resource
import de.talvovio.meincongstar.shared.tracking.ConnectionDataTracking
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.RequestPermissionsUtil
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.meincongstar.shared.util.addTo
import de.talvovio.meincongstar.shared.util.toLiveData
import de.talvovio.penny.R
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class DashboardViewModel @ViewModelInject constructor(
    contractModel: ContractModel,
    private val customerModel: CustomerModel,
    private val winBackModel: WinBackModel,
    private val systemDataStore: SystemDataStore,
    private val proposeRatingModel: ProposeRatingModel,
    private val whatsNewModel: WhatsNewModel,
    private val externalUrls: ExternalUrls,
    private val deepLinkModel: DeepLinkHelper,
    private val viewAndEventTracking: ViewAndEventTracking,
    private val connectionDataTracking: ConnectionDataTracking,
    private val requestPermissionsUtil: RequestPermissionsUtil
) : ViewModel() {


    /**
     * One-shot UI commands posted through `events`; Empty is declared but nothing here posts it.
     */
    sealed class UiEvent {
        object Empty : UiEvent()

        data class OfferNewContract(
            val offerNewContract: Boolean,
            val isOfferAlreadySeenByCustomer: Boolean
        ) : UiEvent()

        object ShowSystemNotice : UiEvent()
        object ShowWhatsNew : UiEvent()
        object ShowProposeRating : UiEvent()

        object ChargeRequested : UiEvent()
    }

    /**
     * Shared source for the derived flags below; each flag maps a null contract to false, so
     * buttons stay hidden until a contract arrives.
     */
    private val currentContract = contractModel.getCurrentContract()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .toLiveData(true)

    /**
     * Read synchronously by callSmsUssd, so it only gates the call after the contract has emitted
     * at least once.
     */
    val isSMSUSSDAvailable =
        currentContract.map { it?.limitedContingents?.sms ?: false }
    val isTelephonyUSSDAvailable =
        currentContract.map { it?.limitedContingents?.telephony ?: false }
    private val showCurrentMix =
        currentContract.map { it?.service?.presentation?.isMixer == true }
    val showPrepaidTopupButton =
        currentContract.map { it?.type == ContractType.PRE_PAID }
    val showConnectionDataButton =
        currentContract.map { it?.connectionDataConfig != null }

    /**
     * SingleLiveEvent, so each posted event is delivered as a single event rather than replayed
     * like ordinary LiveData state.
     */
    val events = SingleLiveEvent<UiEvent>()

    private val subscriptions = CompositeSubscription()

    /**
     * Shows at most one prompt per call, in priority order: system notice, then What's New, then
     * rating. If nothing matches, nothing is posted.
     */
    fun showNextDialog() {
        when {
            // The notice keeps winning on every call until clearPendingPrompt sets the flag to
            // false.
            systemDataStore.showSystemNotice == true -> events.postValue(UiEvent.ShowSystemNotice)
            whatsNewModel.shouldShowWhatsNew() -> {
                // Marked as shown before the event is posted, so a later call moves on to the
                // rating check.
                whatsNewModel.markWhatsNewShown()
                events.postValue(UiEvent.ShowWhatsNew)
            }
            proposeRatingModel.shouldProposeRating() -> events.postValue(UiEvent.ShowProposeRating)
        }
    }

    fun skipStoreRating() {
        proposeRatingModel.onRatingSkipped()
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_PROPOSE_STORE_RATING_SKIP)
    }

    /**
     * Returns true only when a pending deep link was forwarded, so the caller can tell whether it
     * should do its own navigation.
     */
    fun handleDeepLink(activity: Activity): Boolean {
        val deeplinkUri = deepLinkModel.pendingUri
        return if (deeplinkUri != null) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    deeplinkUri
                ).setClassName(activity, "de.talvovio.meincongstar.features.deeplink.DeepLinkActivity")
            )
            // Cleared after launching so the same link is consumed once and not replayed on the
            // next call.
            deepLinkModel.pendingUri = null
            true
        } else {
            false
        }
    }

    /**
     * Every distinct emission from the win-back data opens WinBackActivity. distinctUntilChanged
     * keeps a repeated equal value from opening it twice.
     */
    fun loadWinBackData(context: Activity) {
        winBackModel.getDataAsObservable()
            .distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onWinBackResponse(context, it) },
                { Timber.e(it, "couldn't get winback data!") })
            .addTo(subscriptions)
    }

    override fun onCleared() {
        super.onCleared()
        // Ends all streams added via addTo, including win-back and offer checks still in flight.
        subscriptions.unsubscribe()
    }

    fun cancelStoreRating() {
        proposeRatingModel.onRatingCancelled()
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_PROPOSE_STORE_RATING_CANCEL)
    }

    /**
     * combineLatest emits only after both sources have emitted, then re-evaluates the offer each
     * time either one changes.
     */
    fun checkWinBackOffer() {
        val winBackObservable = winBackModel.getDataAsObservable()
        val contractObservable = customerModel.getContractObservable()

        Observable.combineLatest(winBackObservable, contractObservable, ::Pair)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onWinBackPair(it) }, { onWinBackFailure(it) })
            .addTo(subscriptions)
    }

    private fun onWinBackPair(pairWinbackContract: Pair<Resource<WinBack>?, Contract?>) {
        // With no win-back resource the pair is dropped silently and no event is posted.
        val result = pairWinbackContract.first ?: return
        val winBack = result.response?.body()

        // Any error, missing body or offer flag that is not true yields OfferNewContract(false,
        // false).
        if (result.error != null || winBack == null || winBack.isOfferNewContract() != true) {
            events.postValue(UiEvent.OfferNewContract(false, false))
        } else {
            // If the number cannot be unformatted, no event is posted for this pair.
            MSISDN.asUnformattedPhoneNumber(winBack.phoneNumber)?.let { phoneNumber ->
                val winbackAlreadySeenByUser = winBackModel.isOfferAlreadySeen(phoneNumber)
                events.postValue(
                    UiEvent.OfferNewContract(
                        isSamePhoneNumber(pairWinbackContract),
                        winbackAlreadySeenByUser
                    )
                )
            }
        }
    }

    // True when the win-back number matches the number of the current contract.
    private fun isSamePhoneNumber(pairWinbackContract: Pair<Resource<WinBack>?, Contract?>): Boolean {
        val winbackContract = pairWinbackContract.first
        val contract = pairWinbackContract.second

        // A missing side counts as a mismatch, so the offer is withheld whenever the contract has
        // not loaded.
        if (winbackContract != null && contract != null) {
            val winbackPhoneNumber =
                contract.phoneNumber?.let { MSISDN.asUnformattedPhoneNumber(it) }
            val apiPhoneNumber = winbackContract.response?.body()?.phoneNumber
                ?.let {
                    MSISDN.asUnformattedPhoneNumber(
                        it
                    )
                }

            // Both numbers go through the same unformatting, so formatting differences alone do
            // not cause a mismatch. Two null numbers compare equal.
            return winbackPhoneNumber == apiPhoneNumber
        }

        return false
    }

    /**
     * Failure is treated like "no offer" so the UI still gets an answer, then logged as a warning.
     */
    private fun onWinBackFailure(e: Throwable?) {
        events.postValue(UiEvent.OfferNewContract(false, false))
        Timber.w(e, "could not get winBack data!")
    }

    private fun onWinBackResponse(context: Activity, result: Resource<WinBack>) {
        val winBack = result.response?.body()

        // Fallback intent with no extras; WinBackActivity still opens when the body is null or the
        // number cannot be unformatted.
        var intent = Intent(context, WinBackActivity::class.java)
        if (winBack != null) {
            MSISDN.asUnformattedPhoneNumber(winBack.phoneNumber)?.let {
                val endDateRequested = winBack.endDateRequested
                val hotline = winBack.offerNewContractHotline
                // The offer is recorded as seen only when a usable number exists.
                // checkWinBackOffer reads this later through isOfferAlreadySeen.
                winBackModel.markOfferSeen(it)
                intent = WinBackActivity.createIntent(
                    context,
                    winBack.phoneNumber,
                    endDateRequested,
                    hotline
                )
            }
        }
        context.startActivity(intent)
    }

    fun onChargeClicked() {
        viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_CHARGE_FROM_OVERVIEW)
        // Tracking happens here; the actual top-up navigation is left to whoever observes
        // ChargeRequested.
        events.postValue(UiEvent.ChargeRequested)
    }

    fun onConnectionDataClicked(view: View) {
        ViewUtils.findActivity(view)?.let {
            // The tracking label depends on the hosting screen: inside TopUpActivity it is
            // "Charge", anywhere else "Overview". Without a resolvable Activity, nothing is
            // tracked or opened.
            val screen = if (it is TopUpActivity) "Charge" else "Overview"
            connectionDataTracking.trackOpened(screen)
            it.startActivity(Intent(it, ConnectionDataActivity::class.java))
        }
    }

    fun clearPendingPrompt() {
        // Lets showNextDialog move past the system notice to the next prompt.
        systemDataStore.showSystemNotice = false
    }

    fun openPlayStore(context: Context) {
        context.getString(R.string.playstore_url).let {
            externalUrls.openUrl(
                context,
                it,
                context.getString(R.string.feedback_google_play_not_installed)
            )
            // Recorded as rated right after openUrl returns, whether or not the store app was
            // present, since openUrl gets the not-installed message to handle that case.
            proposeRatingModel.onRated()
            viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_PROPOSE_STORE_RATING)
        }
    }

    fun callSmsUssd(context: Context) {
        // Requires both a loaded contract with SMS contingent and an Activity context, because the
        // permission request needs an Activity.
        if (isSMSUSSDAvailable.value == true && context is Activity) {
            viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_CALL_SMS_USSD_CODE)
            requestPermissionsUtil.requestCallPermission(context, 1, "*100*4")
        }
    }

    fun callTelephonyUssd(context: Context) {
        // Same guard as callSmsUssd, using the telephony flag and its own request code.
        if (isTelephonyUSSDAvailable.value == true && context is Activity) {
            viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_CALL_TELEPHONY_USSD_CODE)
            requestPermissionsUtil.requestCallPermission(context, 3, "*100*3")
        }
    }
}
