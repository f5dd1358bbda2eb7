package de.talvovio.meincongstar.features.consumption.component

/** The two use cards of a contract: SMS and telephony, each with its detail route. */
enum class SmsTelephonyCardType {
    SMS,
    TELEPHONY;

    fun route(): String = when (this) {
        SMS -> "consumption_sms_detail"
        TELEPHONY -> "consumption_telephony_detail"
    }
}
