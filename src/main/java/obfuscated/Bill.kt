package obfuscated

import de.talvovio.meincongstar.features.bills.mars.BillType
import java.time.LocalDate
import java.time.YearMonth

/**
 * A bill or itemised statement of the customer as the current app shows it; ordered by its
 * [date], and listed under the [month] of that date.
 */
data class Bill(
    val id: String,
    val number: String,
    val name: String,
    val date: LocalDate,
    val period: String?,
    val amount: Double?,
    val type: BillType,
) : Comparable<Bill> {

    val month: YearMonth get() = YearMonth.from(date)

    /** The name the bills list shows and the file the PDF is saved under (the name ends in .pdf). */
    val title: String get() = name
    val fileName: String get() = name

    override fun compareTo(other: Bill): Int = date.compareTo(other.date)
}
