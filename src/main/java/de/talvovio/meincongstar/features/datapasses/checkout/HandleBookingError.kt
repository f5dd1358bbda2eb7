/*
 * Handles a failed booking in two steps: it reports the failure, as a business failure for the
 * three known codes and as a technical one otherwise, then picks the dialog. An unparsed error or
 * a code with userMayRetry gets a retry dialog whose cancel carries the parsed response to
 * showBookingError; other codes go to showBookingError at once.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassError
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.penny.R
import obfuscated.DialogButton
import obfuscated.ErrorParser

internal suspend fun DataPassCheckoutViewModel.handleBookingError(e: Throwable) {
    val parsedErrorResponse = ErrorParser.parse(e)
    val errorType = parsedErrorResponse?.let { DataPassCheckoutViewModel.findErrorByCode(it.errorCode) }

    when (errorType) {
        BookDataPassError.INSUFFICIENT_BALANCE -> trackBookingFailure("Fehler: Zu wenig Guthaben")
        BookDataPassError.ACTIVE_DATAPASS_ALREADY_PRESENT -> trackBookingFailure("Fehler: Datenpass bereits gebucht")
        BookDataPassError.AMIDST_PRODUCT_CHANGE -> trackBookingFailure("Fehler: Buchung nicht möglich")
        else -> parsedErrorResponse?.let {
            trackTechnicalFailure(
                it.errorCode,
                it.errorText,
                it.errorText
            )
        }
            ?: run {
                // Only when parsing gave nothing: the code is "-1" and the description comes from
                // the exception message.
                trackTechnicalFailure(
                    "-1",
                    e.message,
                    "Unbekannter technischer Fehler: Datenpass buchen"
                )
            }
    }

    // findErrorByCode is run again on the code; for a null parse, cancel sends
    // CancelBookingClick(null), which leaves no dialog.
    if (parsedErrorResponse == null ||
        DataPassCheckoutViewModel.findErrorByCode(parsedErrorResponse.errorCode).userMayRetry
    ) {
        dialogState.value =
            DialogState.ErrorDialogState(
                positiveButton = DialogButton(
                    text = R.string.dialog_retry,
                    onClick = CheckoutAction.RetryBookingClick
                ),
                negativeButton = DialogButton(
                    text = R.string.dialog_negative,
                    onClick = CheckoutAction.CancelBookingClick(parsedErrorResponse)
                )
            )
    } else {
        showBookingError(parsedErrorResponse)
    }
}
