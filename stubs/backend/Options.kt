// Stand-in for the backend's data passes and tariff options of a contract: the passes it can book and their booking (current and v12 paths).
package backend

import java.util.Locale

internal class Options {

    /** GET [v12/]customers/{customerId}/contracts/{contractId}/data-passes/bookables (List<DataPass>): the contract's unbooked data offers. */
    fun bookableDataPasses(contract: Contract): Reply = ok(contract.options.filter { it.group == "DATA" && !it.booked }.map { offer ->
        mapOf(
            "id" to offer.productId,
            "title" to offer.name,
            "volumeBytes" to volumeBytes(offer),
            "price" to mapOf("amount" to offer.priceCents / 100.0, "currency" to "€"),
            "duration" to mapOf("millis" to PASS_DAYS * 86_400_000L, "formattedValue" to "$PASS_DAYS Tage"),
            "type" to "DATAPASS",
            "bullets" to listOf(mapOf("type" to "INFO", "description" to offer.description), mapOf("type" to "INFO", "description" to "Gültig für $PASS_DAYS Tage")),
        )
    })

    /**
     * POST [v12/]customers/{customerId}/contracts/{contractId}/data-passes (BookDataPassRequest: passId):
     * a prepaid contract pays from its balance and is refused (1001) when the balance is too small;
     * the pass is added to the contract's data volume.
     */
    fun bookDataPass(contract: Contract, call: Call): Reply {
        val passId = call.jsonObject().get("passId")?.takeIf { !it.isJsonNull }?.asString
        val offer = contract.options.firstOrNull { it.productId == passId && it.group == "DATA" && !it.booked }
            ?: return standardError(404, 404, "Dieser Datenpass kann nicht gebucht werden.")
        if (!pay(contract, offer.priceCents)) return standardError(409, 1001, "Dein Guthaben reicht für diesen Datenpass nicht aus.")
        contract.dataPasses = contract.dataPasses + DataPass(name = offer.name, type = "DATAPASS", initialBytes = volumeBytes(offer), validDays = PASS_DAYS)
        return ok(emptyMap<String, Any>())
    }

    /** Takes [priceCents] from a prepaid contract's balance; false when it is too small. A postpaid contract pays by its bill. */
    private fun pay(contract: Contract, priceCents: Int): Boolean {
        val balance = contract.prepaidBalance ?: return true
        if (balance * 100 < priceCents - 0.001) return false
        contract.prepaidBalance = Math.round(balance * 100 - priceCents) / 100.0
        return true
    }

    /** The volume an offer holds (e.g. 1 GB), in bytes. */
    private fun volumeBytes(offer: Option): Long {
        val amount = offer.contingentAmount?.replace(',', '.')?.toDoubleOrNull() ?: return 0
        return (amount * when (offer.contingentUnit?.uppercase(Locale.ROOT)) { "GB" -> 1e9; "MB" -> 1e6; else -> 0.0 }).toLong()
    }

    private companion object {
        const val PASS_DAYS = 30L
    }
}
