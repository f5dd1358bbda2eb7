// Stand-in for the backend's SIM card check of a signed-in customer (current app and older app).
package backend

internal class SimCards(private val state: BackendState, private val legacy: LegacyData) {

    /**
     * POST customers/{customerId}/sim/validate and v12/customers/{customerId}/sim/validate
     * (ValidateSimRequest): a SIM card of one of the customer's own contracts answers that
     * contract (its details activate it); a new one is checked as without login; one of another
     * customer is refused with 622, a wrong PUK with 620.
     */
    fun validate(customer: Customer, call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.get("msisdn")?.takeUnless { it.isJsonNull }?.asString.orEmpty())
        val puk = request.get("puk")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val own = customer.contracts.firstOrNull { contract ->
            normalizeNumber(contract.msisdn.number) == number && contract.simCards.any { it.puk == puk }
        } ?: return legacy.validateSim(call)
        return ok(mapOf("productId" to own.productId, "productName" to own.productTitle, "contractId" to own.id, "pos" to false))
    }
}
