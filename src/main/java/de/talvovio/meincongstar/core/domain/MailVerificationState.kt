package de.talvovio.meincongstar.core.domain

/**
 * How far the customer's e-mail address is verified.
 */
enum class MailVerificationState {
    VERIFIED,
    PENDING,
    NECESSARY,
    INVALID,
    INVALID_MAIL,
}
