package de.talvovio.meincongstar.features.bills.mars

/**
 * The kinds of bill documents; the backend sends the name in the "type" field.
 */
enum class BillType {
    BILL,
    EVN,
    MONTHLY_INVOICE,
    ITEMIZED_STATEMENT,
    ONE_TIME_INVOICE,
    TOTAL_INVOICE,
    UNKNOWN
}
