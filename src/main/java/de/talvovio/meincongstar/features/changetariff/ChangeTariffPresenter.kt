/*
 * Sends a tariff change order built from the chosen product, options and source contract, and
 * moves the cart view through loading, then a summary or an error. Call attach before
 * submitTariffChange, because results only reach the attached view. Calling detach cancels the
 * running order and drops the view, so a late answer shows nothing.
 */
package de.talvovio.meincongstar.features.changetariff

import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.features.changetariff.mars.ChangeTariffRequest
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.penny.R
import javax.inject.Inject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Orders the tariff change of the shopping cart and shows its progress, its result or why it
 * failed.
 */
class ChangeTariffPresenter @Inject constructor(private val changeTariffModel: ChangeTariffModel) {

    /**
     * Set by attach and cleared by detach; the order's callbacks read it, not the view passed to
     * submitTariffChange.
     */
    private var view: ChangeTariffShoppingCartView? = null
    /**
     * The running order, if any; kept so a new submit or detach can cancel it.
     */
    private var subscription: Subscription? = null

    fun attach(view: ChangeTariffShoppingCartView) {
        this.view = view
    }

    fun detach() {
        // Cancelled before the view is dropped, so no callback fires on a screen that has gone.
        subscription?.unsubscribe()
        subscription = null
        view = null
    }

    fun submitTariffChange(
        view: ChangeTariffShoppingCartView,
        product: ChangeTariffData.Product?,
        flexOptionIds: Collection<String>?,
        optionIds: Collection<String>,
        contractType: ContractType?,
        sourceContractNumber: String?
    ) {
        // A null flexOptionIds becomes an empty collection, and a null product or contract type is
        // sent as a null id or type name.
        val request = ChangeTariffRequest(
            productId = product?.id,
            optionIds = optionIds,
            flexOptionIds = flexOptionIds.orEmpty(),
            sourceContractType = contractType?.name,
            sourceContractNumber = sourceContractNumber
        )
        view.showLoading(true)
        // Cancels an earlier order still running, so only the latest submit's answer reaches the
        // view.
        subscription?.unsubscribe()
        subscription = changeTariffModel.changeTariff(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Uses the attached view; after detach this is null and the summary is skipped.
                this.view?.run {
                    showLoading(false)
                    showSummary(ChangeTariffSummary(product?.name))
                }
            }, { error ->
                Timber.e(error, "Tariff change failed")
                this.view?.run {
                    showLoading(false)
                    // The backend's refusal comes with its own text and isn't tried again.
                    val refused = error is MarsError && error.httpErrorCode in 400..499
                    // For example, a MarsError with code 404 shows the backend's message and is
                    // not retryable, while a 503 or a non-MarsError shows the generic text and is
                    // retryable.
                    showError(MarsChangeTariffError(
                        if (refused) error.message else getContext().getString(R.string.error_dialog_message),
                        !refused
                    ))
                }
            })
    }
}
