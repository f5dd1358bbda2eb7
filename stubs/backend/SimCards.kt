// Stand-in for the backend's SIM cards of a signed-in customer: the check of a SIM card (current app and
// older app), a contract's cards with PIN/PUK and their links, booking and cancelling an extra card.
package backend

import kotlin.random.Random

internal class SimCards(private val state: BackendState, private val legacy: LegacyData) {

    /**
     * POST customers/{customerId}/sim/validate and v12/customers/{customerId}/sim/validate
     * (ValidateSimRequest): a SIM card of one of the customer's own contracts answers that
     * contract (its details activate it); a new one (not bought at a point of sale) becomes a
     * prepaid contract of the customer and answers it; one of another customer is refused with
     * 622, a wrong PUK with 620.
     */
    fun validate(customer: Customer, call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.get("msisdn")?.takeUnless { it.isJsonNull }?.asString.orEmpty())
        val puk = request.get("puk")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val own = customer.contracts.firstOrNull { contract ->
            normalizeNumber(contract.msisdn.number) == number && contract.simCards.any { it.puk == puk }
        } ?: state.newSimCards.firstOrNull { normalizeNumber(it.msisdn) == number && it.puk == puk && !it.pos }?.let { card ->
            state.newSimCards.remove(card)
            Contract(
                id = "C-${customer.id}-${customer.contracts.size + 1}", contractNumber = "9${number.takeLast(8)}",
                msisdn = Msisdn(number.take(4), number.drop(4)), productType = "PREPAID", productId = card.productId,
                productTitle = card.productName, prepaidBalance = 0.0,
                simCards = listOf(SimCard(id = "S-$number", iccid = "8949020000$number", label = "SIM-Karte", puk = card.puk)),
            ).also { customer.contracts = customer.contracts + it }
        } ?: return legacy.validateSim(call)
        return ok(mapOf("productId" to own.productId, "productName" to own.productTitle, "contractId" to own.id, "pos" to false))
    }

    /** GET customers/{c}/contracts/{id}/sim-cards (SimCardDto): the cards with PIN/PUK and the links that manage them (a locked card's: unlock). */
    fun list(contract: Contract): Reply = ok(contract.simCards.map { card ->
        val active = card.stateCode == 1
        val locked = card.stateCode == LOCKED
        val page = "https://example.org/sim-karte?iccid=${card.iccid}&aktion="
        fun link(action: String) = mapOf("url" to page + action, "requiresWebtoken" to true)
        mapOf(
            "id" to card.id, "label" to card.label, "pin" to card.pin, "puk" to card.puk, "iccid" to card.iccid,
            "validity" to mapOf("state" to mapOf("code" to card.stateCode, "usable" to active, "name" to if (active) "ACTIVE" else if (locked) "BLOCKED" else "INACTIVE")),
            "simRole" to card.role, "simType" to card.simType,
            "phoneNumber" to if (card.role == "MAIN_CARD") mapOf("areaCode" to contract.msisdn.areaCode, "cli" to contract.msisdn.cli) else null,
            "barrings" to emptyList<Any>(),
            "terminateSimCardAllowed" to (card.role == "MULTI_CARD"), "simExchangeAllowed" to active,
            "links" to mapOf(
                "activateSimCard" to if (!active && !locked) link("aktivieren") else null,
                "lockSimCard" to if (active) link("sperren") else null,
                "unlockSimCard" to if (locked) link("entsperren") else null,
                "replaceSimCard" to if (active) link("tauschen") else null,
            ),
        )
    })

    /**
     * GET .../sim-cards/bookables (BookableSimCardDto): a postpaid contract can have up to two extra
     * cards, each with its monthly price, setup fee, details and price list.
     */
    fun bookables(contract: Contract): Reply =
        ok(if (contract.productType == "POSTPAID" && contract.simCards.count { it.role == "MULTI_CARD" } < MAX_EXTRA_CARDS)
            listOf(mapOf(
                "simType" to "TRIPLE_SIM", "label" to "MultiSIM", "monthlyPrice" to 4.99, "setupFee" to 9.99,
                "details" to "<p>Mit der MultiSIM telefonierst und surfst du mit deiner Rufnummer auf bis zu drei Geräten.</p>",
                "priceListUrl" to "https://example.org/preisliste-multisim.pdf",
            )) else emptyList())

    /** POST .../sim-cards (BookSimCardRequest): books an extra card, authorised with the code just texted and confirmed. */
    fun book(customer: Customer, contract: Contract, call: Call): Reply {
        val tan = call.jsonObject().getAsJsonObject("authorization")?.get("tan")?.asString
        val sent = state.oneTimeCodes.firstOrNull { it.customer == customer }
        if (sent == null || sent.code != tan) return standardError(400, 1210, "Der Bestätigungscode ist ungültig.")
        if (contract.productType != "POSTPAID" || contract.simCards.count { it.role == "MULTI_CARD" } >= MAX_EXTRA_CARDS)
            return standardError(400, 1211, "Für diesen Vertrag kann keine weitere SIM-Karte gebucht werden.")
        state.oneTimeCodes.remove(sent)
        val number = contract.simCards.size + 1
        val iccid = "89490200000" + Random.nextLong(10_000_000, 99_999_999)
        contract.simCards = contract.simCards + SimCard(
            id = "S-${contract.id}-$number", iccid = iccid, label = "MultiSIM $number",
            pin = Random.nextInt(1000, 9999).toString(), puk = Random.nextInt(10_000_000, 99_999_999).toString(),
            role = "MULTI_CARD", simType = "TRIPLE_SIM",
        )
        return ok(mapOf("orderNumber" to "MS-$iccid"))
    }

    /** DELETE .../sim-cards/{iccid}: cancels an extra card (by ICCID or id); the main card stays. */
    fun delete(contract: Contract, call: Call): Reply {
        val card = contract.simCards.firstOrNull { it.iccid == call.params[2] || it.id == call.params[2] }
            ?: return standardError(404, 404, "SIM-Karte nicht gefunden.")
        if (card.role != "MULTI_CARD") return standardError(400, 1220, "Nur eine MultiSIM kann gekündigt werden.")
        contract.simCards = contract.simCards - card
        return noContent()
    }

    private companion object {
        const val MAX_EXTRA_CARDS = 2
        /** The state of a locked card (Status BLOCKED). */
        const val LOCKED = 3
    }
}
