package de.talvovio.meincongstar.features.changetariff

import android.content.Context

/**
 * What the [ChangeTariffPresenter] shows on the shopping cart of a tariff change.
 */
interface ChangeTariffShoppingCartView {
    fun getContext(): Context
    fun showLoading(shouldShow: Boolean)
    fun updatePrice(totalPrice: ChangeTariffData.Price)
    fun showSummary(summary: ChangeTariffSummary)
    fun showError(error: MarsChangeTariffError)
}

/** The tariff change the backend took: the product ordered. */
class ChangeTariffSummary(val productName: String?)

/**
 * The tariff change failed; [isRetryable] when trying again may help (no connection, a technical
 * error), not when the backend refused the change.
 */
class MarsChangeTariffError(message: String?, private val retryable: Boolean) : Exception(message) {
    fun isRetryable() = retryable
}
