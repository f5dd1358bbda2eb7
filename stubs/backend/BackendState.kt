// Stand-in for the backend's session and sign-in store: issued tokens, pending TANs and codes, the SMS it sent.
package backend

import java.security.MessageDigest
import java.util.UUID
import kotlin.random.Random

/** One signed-in client: the tokens issued to it and what the backend asks of it next. */
internal class Session(val customer: Customer) {
    var accessToken = newToken()
    var refreshToken = newToken()
    /** The access token no longer counts; the client has to refresh. */
    var expired = false
    /** When the access token was issued; it counts for [accessTokenSeconds]. */
    var issuedAt = System.currentTimeMillis()
    /** Protected calls are refused until the client revalidates with the password. */
    var reauthenticate = false
    /** The contract the older app chose through POST v12/load. */
    var selectedContractId: String? = null

    /** The access token was marked expired or has outlived its lifetime. */
    fun accessTokenExpired() = expired || System.currentTimeMillis() - issuedAt >= accessTokenSeconds() * 1000
}

/** How long an access token counts: the system property `standin.accessTokenSeconds`, 1800 s by default. */
internal fun accessTokenSeconds(): Long = System.getProperty("standin.accessTokenSeconds")?.toLongOrNull() ?: 1800L

/** A login TAN sent to one of the customer's numbers, redeemed through login-with-mfa. */
internal class MfaChallenge(val token: String, val customer: Customer, val number: String, val tan: String, val sentAt: Long)

/** A one-time code sent by SMS (password reset), or to a signed-in [customer] before a change. */
internal class OneTimeCode(val number: String, val code: String, var verified: Boolean = false, val customer: Customer? = null)

/** A text the backend sent to a phone number, with the code in it. */
class Sms(val to: String, val code: String, val text: String)

internal class BackendState(seed: Seed) {
    val customers = seed.customers
    /** SIM cards not yet in a contract; a sign-up or an added contract takes its card out. */
    val newSimCards = seed.newSimCards.toMutableList()
    val vouchers = seed.vouchers
    val tariffProducts = seed.tariffProducts
    val sessions = mutableListOf<Session>()
    val mfaChallenges = mutableListOf<MfaChallenge>()
    val oneTimeCodes = mutableListOf<OneTimeCode>()
    /** Tokens handed out by PUT passwords, each good for one login-with-token. */
    val loginTokens = mutableMapOf<String, Customer>()
    val smsSent = mutableListOf<Sms>()
    /** Web tokens issued (webtokens/generate), oldest first. */
    val webTokens = mutableListOf<WebToken>()

    /** A user name, or one of the customer's phone numbers (the reset-password login uses it). */
    fun customerByLogin(userName: String): Customer? =
        (customers + orders.values).firstOrNull { it.userName.equals(userName.trim(), ignoreCase = true) }
            ?: customerByNumber(userName)

    /** Customers the older SIM activation created, by their order number (they log in with their new login data). */
    val orders = mutableMapOf<String, Customer>()

    fun customerByNumber(number: String): Customer? {
        val wanted = normalizeNumber(number)
        return customers.firstOrNull { customer ->
            customer.contracts.any { normalizeNumber(it.msisdn.number) == wanted }
        }
    }

    fun openSession(customer: Customer) = Session(customer).also { sessions += it }

    fun sessionByAccessToken(token: String) = sessions.firstOrNull { it.accessToken == token }

    fun sessionByRefreshToken(token: String) = sessions.firstOrNull { it.refreshToken == token }

    /** A refresh hands out a new pair of tokens; the old ones stop working. */
    fun renew(session: Session) {
        session.accessToken = newToken()
        session.refreshToken = newToken()
        session.expired = false
        session.issuedAt = System.currentTimeMillis()
    }

    /** Texts a new code to [number]; [text] is the message, with %s where the code goes. */
    fun sendCode(number: String, text: String = "Dein Bestätigungscode: %s"): String {
        val code = Random.nextInt(0, 1_000_000).toString().padStart(6, '0')
        smsSent += Sms(normalizeNumber(number), code, text.format(code))
        return code
    }

    fun sendTan(customer: Customer, number: String, now: Long) =
        MfaChallenge(newToken(), customer, number, sendCode(number, "Deine TAN für die Anmeldung: %s"), now).also { challenge ->
            mfaChallenges.removeAll { it.customer == customer }
            mfaChallenges += challenge
        }
}

private fun newToken() = UUID.randomUUID().toString()

/** Digits only, with +49 or 0049 written as the national 0. */
internal fun normalizeNumber(number: String): String {
    val digits = number.filter { it.isDigit() || it == '+' }
    return when {
        digits.startsWith("+49") -> "0" + digits.removePrefix("+49")
        digits.startsWith("0049") -> "0" + digits.removePrefix("0049")
        else -> digits.filter { it.isDigit() }
    }
}

/** The hash that stands for a phone number in an MFA target list. */
internal fun numberHash(number: String): String =
    MessageDigest.getInstance("SHA-256").digest(normalizeNumber(number).toByteArray())
        .joinToString("") { "%02x".format(it) }
        .take(16)

/** A phone number as an MFA target shows it: first four and last three digits. */
internal fun maskedNumber(number: String): String {
    val digits = normalizeNumber(number)
    return digits.take(4) + "*".repeat((digits.length - 7).coerceAtLeast(0)) + digits.takeLast(3)
}
