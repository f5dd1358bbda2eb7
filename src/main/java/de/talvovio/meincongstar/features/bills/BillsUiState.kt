package de.talvovio.meincongstar.features.bills

import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.bills.mars.BillType
import java.io.Serializable
import java.time.YearMonth
import obfuscated.DownloadableBill

/**
 * What the bills screen shows: a progress dialog while loading, the months of each year (newest
 * first) and, when there are none, the empty-list hint.
 */
data class BillsUiState(
    val dialogState: DialogState,
    val items: Map<String, List<BillingMonthItem>>,
    val emptyDataVisible: Boolean,
)

/** One row of the bills list: the month's invoice (with amount) and its itemised statement. */
data class BillingMonthItem(
    val month: YearMonth,
    val monthlyInvoiceUrl: BillAmount?,
    val itemizedUrl: BillDocument?,
) : Serializable

/** An invoice of the list, downloadable as PDF. */
data class BillAmount(
    override val id: String,
    val title: String,
    override val fileName: String,
    val amount: Double?,
    val documentDate: String,
    val type: BillType,
) : DownloadableBill, Serializable

/** An itemised statement of the list, downloadable as PDF. */
data class BillDocument(
    override val id: String,
    val title: String,
    override val fileName: String,
    val documentDate: String,
) : DownloadableBill, Serializable
