/*
 * Turns an OtpConfig into the display texts for the identifier and the contact of the code's
 * recipient.
 */
package de.talvovio.meincongstar.features.otp

import obfuscated.phoneNumber

/**
 * Phone numbers pass through phoneNumber() and a pattern that joins two values with a non-breaking
 * space, so they don't wrap across lines.
 */
val OtpConfig.identifierOf: String
    get() = when (this) {
        is OtpConfig.PublicService -> msisdn.phoneNumber().format("%1\$s\u00a0%2\$s")
        is OtpConfig.ProtectedServiceWithSMS -> customerId
        is OtpConfig.ProtectedServiceWithEmail -> customerId
    }

val OtpConfig.contactOf: String
    get() = when (this) {
        is OtpConfig.PublicService -> msisdn.phoneNumber().format("%1\$s\u00a0%2\$s")
        is OtpConfig.ProtectedServiceWithSMS -> msisdn.phoneNumber().format("%1\$s\u00a0%2\$s")
        is OtpConfig.ProtectedServiceWithEmail -> email
    }
