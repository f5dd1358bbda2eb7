// Stand-in for the backend's data passes and tariff options of a contract: the passes and options it can book, their booking and cancelling, the information sheet (current and v12 paths).
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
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

    /**
     * GET customers/{customerId}/contracts/{contractId}/option-groups (List<OptionGroupDto>): per group of the
     * contract's options the booked ones and those it can book.
     */
    fun optionGroups(contract: Contract): Reply = ok(contract.options.map { it.group }.distinct().map { group ->
        val inGroup = contract.options.filter { it.group == group }
        mapOf(
            "type" to group,
            "name" to groupName(group),
            "availableOptions" to inGroup.filter { !it.booked }.map { option ->
                mapOf(
                    "name" to option.name,
                    "description" to option.description,
                    "productId" to option.productId,
                    "status" to "CAN_BOOK_NEW_OPTION",
                    "legalInfoBullets" to listOf(mapOf("description" to option.description)),
                    "footnotes" to listOf(mapOf("title" to option.name, "description" to "Preis ${option.durationLabel}, jederzeit kündbar.")),
                    "recurringPrice" to mapOf(
                        "durationLabel" to option.durationLabel,
                        "originalPrice" to option.priceCents.toDouble(),
                        "chargedPrice" to option.priceCents.toDouble(),
                        "promotionalOffer" to false,
                    ),
                    "disabled" to false,
                )
            },
            "bookedOptions" to inGroup.filter { it.booked }.map { option ->
                mapOf(
                    "id" to option.instanceId,
                    "productId" to option.productId,
                    "name" to option.name,
                    "description" to option.description,
                    "status" to mapOf("code" to option.statusCode),
                    "startDate" to option.startDate,
                    "allowCancel" to option.allowCancel,
                )
            },
        )
    })

    /**
     * POST customers/{customerId}/contracts/{contractId}/options (OrderOptionRequest: productId, predecessorId):
     * books the option in place of its predecessor, paid as a data pass is.
     */
    fun orderOption(contract: Contract, call: Call): Reply {
        val body = call.jsonObject()
        val productId = body.get("productId")?.takeIf { !it.isJsonNull }?.asString
        val predecessorId = body.get("predecessorId")?.takeIf { !it.isJsonNull }?.asString
        return order(contract, listOfNotNull(productId), listOfNotNull(predecessorId))
    }

    /** DELETE customers/{customerId}/contracts/{contractId}/options/{optionInstanceId}: the booking ends, the option can be booked again. */
    fun cancelOption(contract: Contract, instanceId: String): Reply {
        val booked = contract.options.firstOrNull { it.booked && it.instanceId == instanceId }
            ?: return standardError(404, 404, "Diese Option ist nicht gebucht.")
        if (!booked.allowCancel) return standardError(409, 409, "Diese Option kann nicht gekündigt werden.")
        contract.options = contract.options.map { if (it === booked) unbooked(it) else it }
        return noContent()
    }

    /**
     * POST v12/orderoption (List<OptionOrder>: groupType, optionId, replacedOptionId) for the session's contract:
     * each entry books [optionId] (none: cancels) in place of the booked [replacedOptionId].
     */
    fun legacyOrderOption(contract: Contract, call: Call): Reply {
        val orders = try {
            JsonParser.parseString(call.body).asJsonArray.map { it.asJsonObject }
        } catch (e: RuntimeException) {
            return standardError(400, 400, "Der Inhalt der Anfrage ist keine Liste von Bestellungen.")
        }
        fun JsonObject.text(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString
        fun productIds(name: String) = orders.mapNotNull { it.text(name) }.map { id ->
            contract.options.getOrNull((id.toIntOrNull() ?: 0) - 1)?.productId ?: "?$id"
        }
        return order(contract, productIds("optionId"), productIds("replacedOptionId"))
    }

    /** GET products/{productId}/information-sheet: the product information sheet of a tariff or option (PDF). */
    fun informationSheet(state: BackendState, productId: String): Reply {
        val options = state.customers.flatMap { it.contracts }.flatMap { it.options }
        val name = options.firstOrNull { it.productId == productId }?.name
            ?: state.customers.flatMap { it.contracts }.firstOrNull { it.productId == productId }?.productTitle
            ?: state.tariffProducts.values.flatten().firstOrNull { it.id == productId }?.name
            ?: return standardError(404, 404, "Zu diesem Produkt gibt es kein Produktinformationsblatt.")
        return Documents.pdf("Produktinformationsblatt - $name")
    }

    /** Books [productIds] and ends the bookings of [replacedIds] (product ids) at once; a prepaid balance pays all or nothing. */
    private fun order(contract: Contract, productIds: List<String>, replacedIds: List<String>): Reply {
        val offers = productIds.map { id ->
            contract.options.firstOrNull { it.productId == id && !it.booked }
                ?: return standardError(404, 404, "Diese Option kann nicht gebucht werden.")
        }
        val replaced = replacedIds.map { id ->
            contract.options.firstOrNull { it.productId == id && it.booked }
                ?: return standardError(404, 404, "Die zu ersetzende Option ist nicht gebucht.")
        }
        if (!pay(contract, offers.sumOf { it.priceCents })) return standardError(409, 1001, "Dein Guthaben reicht für diese Option nicht aus.")
        contract.options = contract.options.map { option ->
            when {
                option in replaced -> unbooked(option)
                option in offers -> booked(contract, option)
                else -> option
            }
        }
        return ok(emptyMap<String, Any>())
    }

    private fun booked(contract: Contract, option: Option) = Option(
        option.productId, "O-${contract.id}-${contract.options.count { it.instanceId != null } + 1}", option.name, option.description,
        option.group, option.priceCents, option.durationLabel, booked = true, statusCode = 1, startDate = LocalDate.now().toString(),
        allowCancel = true, contingentAmount = option.contingentAmount, contingentUnit = option.contingentUnit,
    )

    private fun unbooked(option: Option) = Option(
        option.productId, null, option.name, option.description, option.group, option.priceCents, option.durationLabel,
        contingentAmount = option.contingentAmount, contingentUnit = option.contingentUnit,
    )

    /** The German name of an option group (its type as the app knows it). */
    private fun groupName(group: String) = when (group) {
        "TELEPHONY" -> "Telefonie"
        "DATA" -> "Daten"
        "SMS" -> "SMS"
        else -> group.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
    }

    /** Service option groups of the older load answer (type, name), one per group of the contract's options. */
    fun legacyGroups(contract: Contract): List<Map<String, Any?>> =
        contract.options.map { it.group }.distinct().map { mapOf("type" to it, "name" to groupName(it)) }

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

    companion object {
        private const val PASS_DAYS = 30L

        /** The number the older app knows an option by: its place among the contract's options. */
        fun legacyId(contract: Contract, option: Option) = (contract.options.indexOf(option) + 1).toString()
    }
}
