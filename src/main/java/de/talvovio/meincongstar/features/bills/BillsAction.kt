/*
 * Lists the user actions the bills screen can send, one of which carries the bill and month to
 * download.
 */
package de.talvovio.meincongstar.features.bills

import java.time.YearMonth
import obfuscated.DownloadableBill

sealed class BillsAction {
    data object BackClick: BillsAction()
    data class Download(val item: DownloadableBill, val month: YearMonth): BillsAction()
    data object OnDismiss: BillsAction()
}
