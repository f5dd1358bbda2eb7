/*
 * Handles a failed bank account check. Every exception is logged first. An InvalidIbanError then
 * becomes an inline message on the IBAN field. Any other failure sets errorDialog to a generic
 * error dialog whose OK button sends OnErrorOkClick.
 */
package de.talvovio.meincongstar.features.productchange.bankaccount

import de.talvovio.meincongstar.core.network.mars.bankaccount.InvalidIbanError
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.penny.R
import obfuscated.AppLogger
import obfuscated.DialogButton

internal fun ProductChangeBankAccountViewModel.onValidateBankAccountError(
    exception: Throwable,
) {
    AppLogger.log(exception, "Error while checking bank account")
    when (exception) {
        is InvalidIbanError -> {
            formValidator.showError(
                resources.getString(R.string.bank_account_error_iban),
                ibanInput
            )
        }
        else -> {
            // uiState shows this dialog only while isLoading is false.
            errorDialog.value = DialogState.ErrorDialogState(
                title = R.string.error_dialog_header,
                text = R.string.error_dialog_message,
                positiveButton = DialogButton(
                    R.string.product_change_error_pop_up_positive_button,
                    ViewEvent.OnErrorOkClick
                )
            )
        }
    }
}
