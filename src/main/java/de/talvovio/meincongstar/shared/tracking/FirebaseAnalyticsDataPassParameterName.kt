/*
 * Parameter keys for data pass events. Note that the Firebase names differ from the constant
 * names, for example DATAPASS_PRICE maps to order_amount.
 */
package de.talvovio.meincongstar.shared.tracking

enum class FirebaseAnalyticsDataPassParameterName(val firebaseName: String) {
    DATAPASS_TYPE("data_option"),
    DATAPASS_DESCRIPTION("data_option_characteristics"),
    DATAPASS_ID("data_option_id"),
    DATAPASS_PRICE("order_amount"),
    ERROR_REASON("error_reason")
}
