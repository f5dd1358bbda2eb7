// Stand-in for the backend's profile paths of the current app: the customer's payment information, the start of the e-mail verification and a PayPal authorisation.
package backend

import com.google.gson.JsonObject

internal class Profile {

    /**
     * GET customers/{customerId}/payment-information (PaymentInformationDto): the bank account with
     * its mandate, whether it may be changed now, and a PayPal account when the customer pays so.
     */
    fun paymentInformation(customer: Customer): Reply {
        val payment = customer.paymentInformation
        val locked = customer.bankDataLocked || payment?.locked == true || payment?.pending == true
        return ok(
            mapOf(
                "bankAccount" to payment?.takeIf { it.iban != null }?.let { mapOf("iban" to it.iban, "bic" to it.bic, "mandate" to it.mandate) },
                "status" to mapOf(
                    "locked" to locked,
                    "reason" to if (payment?.pending == true) "CURRENTLY_CHANGING" else if (locked) "PERMANENTLY_LOCKED" else null,
                    "message" to if (locked) "Die Bankverbindung kann gerade nicht geändert werden." else null,
                ),
                "payPalAccount" to payment?.payPalPayer?.let { mapOf("payer" to it, "updatable" to payment.payPalRenewalRequired) },
            )
        )
    }

    /**
     * PUT customers/{customerId}/payment-information (SetPaymentInformationRequest): the new account
     * with a new mandate, pending until the change is done.
     */
    fun setPaymentInformation(customer: Customer, call: Call): Reply {
        val payment = customer.paymentInformation
        if (customer.bankDataLocked || payment?.locked == true || payment?.pending == true) {
            return standardError(400, 400, "Die Bankverbindung kann gerade nicht geändert werden.")
        }
        val request = call.jsonObject()
        val iban = request.text("iban") ?: return standardError(400, 400, "Die IBAN fehlt.")
        customer.paymentInformation = PaymentInformation(iban, request.text("bic"), "M-${customer.id}-${iban.takeLast(4)}", pending = true)
        return Reply(204)
    }

    /** POST customers/{customerId}/email/verification/start: the mail goes out, the address waits for its confirmation. */
    fun startEmailVerification(customer: Customer): Reply {
        if (customer.email.isNullOrBlank()) return standardError(400, 23, "Es ist keine E-Mail-Adresse hinterlegt.")
        customer.mailVerificationState = "PENDING"
        return Reply(204)
    }

    /** POST customers/{customerId}/payments/paypal/authorizations: a new checkout whose page the customer opens. */
    fun payPalAuthorization(customer: Customer): Reply {
        if (customer.paymentInformation?.payPalPayer == null) return standardError(400, 400, "Es ist kein PayPal-Konto hinterlegt.")
        val session = "CS-${customer.id}-${System.nanoTime() % 100000}"
        return ok(mapOf("checkoutSessionId" to session, "redirectUrl" to "https://paypal.example.org/checkout/$session", "status" to "PENDING"))
    }

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
}
