/*
 * Lists the three cash-code events: text input, a redeem tap, and the other-number link, which
 * carries an Activity to launch from.
 */
package de.talvovio.meincongstar.features.topup.cashcode

import android.app.Activity

sealed class CashCodeAction {

    data class OnCashCodeInput(val code: String) : CashCodeAction()

    data object OnRedeemButtonClick : CashCodeAction()

    data class OnRedeemForOtherMsisdnClick(val context: Activity) : CashCodeAction()
}
