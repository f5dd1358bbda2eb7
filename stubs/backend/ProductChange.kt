// Stand-in for the backend's tariff change of the older app (v12/productchange*): what the chosen contract can change to, and the order of a change.
package backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

internal class ProductChange(private val state: BackendState, private val legacy: LegacyData) {

    /** GET v12/productchangestate (ChangeTariffStateResponse): whether a change of the chosen contract is under way. */
    fun changeState(session: Session): Reply = ok(mapOf("inProgress" to (legacy.selected(session).productChange != null)))

    /**
     * GET v12/productchangelist (ChangeTariffListResponse): the chosen contract and the tariffs of its
     * contract type it can change to (its own not among them); while an ordered change runs, no
     * change is allowed and the change shows as the successor contract.
     */
    fun changeList(session: Session): Reply {
        val contract = legacy.selected(session)
        val ordered = contract.productChange
        val products = targets(contract).map { product(it) }
        return ok(mapOf(
            "tariffChangeAllowed" to (ordered == null && products.isNotEmpty()),
            "resultCode" to if (ordered != null) 5 else if (products.isEmpty()) 3 else null,
            "resultMessage" to when {
                ordered != null -> "Für diesen Vertrag ist bereits ein Tarifwechsel beauftragt."
                products.isEmpty() -> "Für diesen Vertrag ist kein Tarifwechsel möglich."
                else -> null
            },
            "currentContract" to mapOf(
                "type" to legacyType(contract.productType),
                "name" to contract.productTitle,
                "number" to contract.contractNumber,
                "isHomespot" to false,
                "bankAccountKnown" to (session.customer.paymentInformation?.iban != null),
            ),
            "prepaidProducts" to products.filter { it["type"] == "PRE_PAID" },
            "postpaidProducts" to products.filter { it["type"] == "POST_PAID" },
            "partnerProducts" to emptyMap<String, Any>(),
            "successorContract" to ordered?.let {
                mapOf(
                    "no" to contract.contractNumber,
                    "name" to it.product.name,
                    "startDateService" to it.startDate,
                    "orderDate" to it.orderDate,
                    "status" to 0,
                    "type" to legacyType(it.product.type),
                    "isHomespot" to false,
                )
            },
        ))
    }

    /**
     * POST v12/productchange (ChangeTariffRequest, header X-App-Correlation-Id): orders the change of
     * the chosen contract to one of its tariffs with options of that tariff; refused while another
     * change runs.
     */
    fun change(session: Session, call: Call): Reply {
        call.header("X-App-Correlation-Id")
            ?: return standardError(400, 400, "Die Kennung der Bestellung fehlt.")
        val contract = legacy.selected(session)
        if (contract.productChange != null) return standardError(409, 5, "Für diesen Vertrag ist bereits ein Tarifwechsel beauftragt.")
        val request = call.jsonObject()
        val product = targets(contract).firstOrNull { it.id == request.text("productId") }
            ?: return standardError(400, 3, "Dieser Tarif kann nicht gewählt werden.")
        val optionIds = request.getAsJsonArray("optionIds")?.map { it.asString }.orEmpty()
        if (optionIds.any { id -> product.options.none { it.id == id } }) {
            return standardError(400, 4, "Diese Option gibt es zu dem Tarif nicht.")
        }
        contract.productChange = OrderedProductChange(product, optionIds, LocalDate.now(BERLIN).format(GERMAN_DATE), earliestChangeDate())
        return ok(emptyMap<String, Any>())
    }

    private fun targets(contract: Contract) =
        state.tariffProducts[contract.productType].orEmpty().filter { it.id != contract.productId }

    /** ChangeTariffData.Product: price split as the pages show it, each option in a group of its own type. */
    private fun product(product: TariffProduct) = mapOf(
        "id" to product.id,
        "name" to product.name,
        "subtitle" to product.subtitle,
        "type" to legacyType(product.type),
        "earliestPossibleChangeDate" to earliestChangeDate(),
        "price" to price(product.price),
        "bullets" to product.bullets.map { mapOf("description" to it) },
        "optionGroups" to product.options.groupBy { it.group }.map { (group, options) ->
            mapOf(
                "id" to group,
                "name" to options.first().groupName,
                "type" to group,
                "minSelectionCount" to 0,
                "maxSelectionCount" to options.size,
                "subGroups" to listOf(mapOf("options" to options.mapIndexed { index, option ->
                    mapOf("id" to option.id, "groupId" to group, "name" to option.name, "sortOrder" to index, "recurringPrice" to price(option.price))
                })),
            )
        },
    )

    private fun price(amount: Double): Map<String, Any> {
        val (integer, fraction) = String.format(Locale.GERMANY, "%.2f", amount).split(',')
        return mapOf(
            "durationLabel" to "monatlich",
            "chargedPriceInteger" to integer,
            "chargedPriceFraction" to fraction,
            "chargedPrice" to amount,
            "originalPrice" to amount,
        )
    }

    /** A change takes effect on the first of the next month. */
    private fun earliestChangeDate() = LocalDate.now(BERLIN).plusMonths(1).withDayOfMonth(1).format(GERMAN_DATE)

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun legacyType(productType: String) = if (productType == "PREPAID") "PRE_PAID" else "POST_PAID"
}

private val GERMAN_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
