// Stand-in for the backend's prepaid top-up paths (TopUpApi and the older v12 calls): the top-up status, a top-up by direct debit, a voucher (cash code) redeemed once.
package backend

import com.google.gson.JsonObject
import java.util.Locale

/** A voucher (cash code) sold in a shop: its 13 digits and the credit it brings, good for one top-up. */
class Voucher(val code: String = "", val amount: Double = 0.0)

internal class TopUp(private val state: BackendState, private val legacy: LegacyData) {

    /** Codes already redeemed; a second top-up with one is refused like an unknown code. */
    private val usedVouchers = mutableSetOf<String>()

    /**
     * GET customers/{customerId}/contracts/{contractId}/top-up/status: whether the contract may be
     * topped up by direct debit now; the first top-up of an account gives the mandate.
     */
    fun status(customer: Customer, contract: Contract): Reply {
        val payment = customer.paymentInformation
        val status = when {
            contract.prepaidBalance == null -> "NOT_ALLOWED"
            payment?.iban == null -> "BANK_ACCOUNT_MISSING"
            payment.mandate.isNullOrEmpty() -> "INITIAL_TOP_UP_REQUIRED"
            else -> "INITIAL_TOP_UP_SUCCESSFUL"
        }
        return ok(mapOf("status" to status, "oneTimeTopUpAllowed" to (status == "INITIAL_TOP_UP_SUCCESSFUL")))
    }

    /**
     * POST customers/{customerId}/contracts/{contractId}/top-up (TopUpRequest): INSTANT_TOPUP debits
     * the amount from the customer's account (a bank account sent along becomes it, with a new
     * mandate), CASHCODE_TOPUP redeems the voucher; both answer the new balance.
     */
    fun topUp(customer: Customer, contract: Contract, call: Call): Reply {
        if (contract.prepaidBalance == null) return standardError(400, 400, "Dieser Vertrag kann nicht aufgeladen werden.")
        val request = call.jsonObject()
        return when (request.text("paymentMethod")) {
            "CASHCODE_TOPUP" -> redeem(contract, request.text("cashcodeCardNumber"))
            "INSTANT_TOPUP" -> {
                val amount = request.text("amount")?.toDoubleOrNull() ?: return standardError(400, 400, "Der Betrag fehlt.")
                request.get("bankAccount")?.takeIf { it.isJsonObject }?.asJsonObject?.let { account ->
                    customer.paymentInformation = PaymentInformation(account.text("iban"), account.text("bic"), "M-${customer.id}-${account.text("iban")?.takeLast(4)}")
                }
                debit(customer, contract, amount)
            }
            else -> standardError(400, 400, "Unbekannte Zahlungsart.")
        }
    }

    /** POST v12/topup (TopUpRequest: amount) for the chosen contract; the account needs its mandate. */
    fun legacyTopUp(session: Session, call: Call): Reply {
        val customer = session.customer
        if (customer.paymentInformation?.mandate.isNullOrEmpty()) return standardError(400, 400, "Es gibt noch kein Lastschriftmandat.")
        return legacyDebit(customer, legacy.selected(session), call.jsonObject())
    }

    /**
     * POST v12/initialtopup (InitialTopUpRequest: amount, with iban and bic for a new account): the
     * first top-up, which gives the account's mandate.
     */
    fun legacyInitialTopUp(session: Session, call: Call): Reply {
        val customer = session.customer
        val request = call.jsonObject()
        val iban = request.text("iban") ?: customer.paymentInformation?.iban
            ?: return standardError(400, 400, "Es ist keine Bankverbindung hinterlegt.")
        val bic = request.text("bic") ?: customer.paymentInformation?.bic
        customer.paymentInformation = PaymentInformation(iban, bic, "M-${customer.id}-${iban.takeLast(4)}")
        return legacyDebit(customer, legacy.selected(session), request)
    }

    /** POST v12/cashcodes/topup (TopUpCashCodeRequest: msisdn, cashcode): the voucher tops up the contract of that number. */
    fun legacyCashCode(session: Session, call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.text("msisdn").orEmpty())
        val contract = (session.customer.contracts + state.customers.flatMap { it.contracts })
            .firstOrNull { normalizeNumber(it.msisdn.number) == number && it.prepaidBalance != null }
            ?: return standardError(400, 400, "Diese Rufnummer kann nicht aufgeladen werden.")
        return redeem(contract, request.text("cashcode"))
    }

    private fun legacyDebit(customer: Customer, contract: Contract, request: JsonObject): Reply {
        if (contract.prepaidBalance == null) return standardError(400, 400, "Dieser Vertrag kann nicht aufgeladen werden.")
        val amount = request.text("amount")?.toDoubleOrNull() ?: return standardError(400, 400, "Der Betrag fehlt.")
        val reply = debit(customer, contract, amount)
        if (reply.status != 200) return reply
        return ok(mapOf("message" to "Dein Guthaben wird um %.2f € aufgeladen.".format(Locale.GERMANY, amount)))
    }

    private fun debit(customer: Customer, contract: Contract, amount: Double): Reply {
        if (customer.paymentInformation?.iban == null) return standardError(400, 400, "Es ist keine Bankverbindung hinterlegt.")
        if (amount <= 0) return standardError(400, 400, "Der Betrag ist ungültig.")
        return credit(contract, amount)
    }

    private fun redeem(contract: Contract, code: String?): Reply {
        val voucher = state.vouchers.firstOrNull { it.code == code?.trim() }
        if (voucher == null || !usedVouchers.add(voucher.code)) {
            return standardError(400, 730, "Dieser Cash-Code ist ungültig oder wurde bereits eingelöst.")
        }
        return credit(contract, voucher.amount)
    }

    private fun credit(contract: Contract, amount: Double): Reply {
        val balance = (contract.prepaidBalance ?: 0.0) + amount
        contract.prepaidBalance = balance
        return ok(mapOf("balance" to String.format(Locale.ROOT, "%.2f", balance)))
    }

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
}
