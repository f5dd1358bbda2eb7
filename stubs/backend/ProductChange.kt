// Stand-in for the backend's tariff change of the older app (v12/productchange*) and of the current app
// (customers/{id}/contracts/{id}/product-change*): what a contract can change to, the order of a change, its pre-contractual information.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
                contract.productChangeRefusal != null -> contract.productChangeRefusal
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

    /** The tariffs the contract can change to: none while a change runs or when the seed refuses one. */
    private fun targets(contract: Contract) =
        if (contract.productChangeRefusal != null) emptyList()
        else state.tariffProducts[contract.productType].orEmpty().filter { it.id != contract.productId }

    /** The current app's tariffs: a prepaid contract may also change to a postpaid tariff (paid by direct debit). */
    private fun currentAppTargets(contract: Contract) =
        (targets(contract) + if (contract.productType == "PREPAID" && targets(contract).isNotEmpty()) state.tariffProducts["POSTPAID"].orEmpty() else emptyList()).distinctBy { it.id }

    /**
     * GET customers/{customerId}/contracts/{contractId}/product-change/status (ProductChangeStatusResponse):
     * ALLOWED, or why not (a change already ordered is the successor contract).
     */
    fun status(contract: Contract): Reply {
        val ordered = contract.productChange
        val state = when {
            ordered != null -> "IN_PROGRESS"
            targets(contract).isEmpty() -> "NOT_ALLOWED"
            else -> "ALLOWED"
        }
        return ok(mapOf(
            "state" to state,
            "description" to when {
                ordered != null -> "Für diesen Vertrag ist bereits ein Tarifwechsel beauftragt."
                contract.productChangeRefusal != null -> contract.productChangeRefusal
                state == "NOT_ALLOWED" -> "Für diesen Vertrag ist kein Tarifwechsel möglich."
                else -> null
            },
            "successorContract" to ordered?.let {
                mapOf(
                    "name" to it.product.name,
                    "startDate" to isoDate(it.startDate),
                    "orderDate" to isoDate(it.orderDate),
                    "type" to it.product.type,
                    "homespot" to false,
                )
            },
        ))
    }

    /** GET .../product-change/products (ProductListDto): the tariffs the contract can change to, without their options. */
    fun products(contract: Contract): Reply =
        ok(mapOf("products" to currentAppTargets(contract).map { productDetail(contract, it, withOptions = false) }))

    /** GET .../product-change/products/{productId} (ProductDetailDto): one of them with its option groups; [host] serves its information sheet. */
    fun productDetail(contract: Contract, productId: String, host: String? = null): Reply {
        val product = currentAppTargets(contract).firstOrNull { it.id == productId }
            ?: return standardError(404, 404, "Dieser Tarif kann nicht gewählt werden.")
        return ok(productDetail(contract, product, withOptions = true) + ("informationSheetUrl" to host?.let { "http://$it/products/$productId/information-sheet" }))
    }

    /**
     * POST .../product-change (ProductChangeRequest, header X-B3-ConversationId): orders the change to one of
     * the contract's tariffs with options of that tariff, the same order the older app's v12/productchange makes.
     */
    fun order(contract: Contract, call: Call): Reply {
        call.header("X-B3-ConversationId")
            ?: return standardError(400, 400, "Die Kennung der Bestellung fehlt.")
        if (contract.productChange != null) return standardError(409, 5, "Für diesen Vertrag ist bereits ein Tarifwechsel beauftragt.")
        val request = call.jsonObject()
        val product = currentAppTargets(contract).firstOrNull { it.id == request.text("productId") }
            ?: return standardError(400, 3, "Dieser Tarif kann nicht gewählt werden.")
        val optionIds = request.getAsJsonArray("optionIds")?.map { it.asString }.orEmpty()
        if (optionIds.any { id -> product.options.none { it.id == id } }) {
            return standardError(400, 4, "Diese Option gibt es zu dem Tarif nicht.")
        }
        contract.productChange = OrderedProductChange(product, optionIds, LocalDate.now(BERLIN).format(GERMAN_DATE), earliestChangeDate())
        return noContent()
    }

    /**
     * GET .../product-change/products/{productNwId}/pre-contractual-information (PDF): the information on the
     * chosen tariff with its chosen options and additional SIM cards.
     */
    fun preContractualInformation(contract: Contract, call: Call): Reply {
        val product = currentAppTargets(contract).firstOrNull { it.id == call.params[2] }
            ?: return standardError(404, 404, "Dieser Tarif kann nicht gewählt werden.")
        val options = call.queryValues["extraNwIds"].orEmpty().map { id ->
            product.options.firstOrNull { it.id == id } ?: return standardError(400, 4, "Diese Option gibt es zu dem Tarif nicht.")
        }
        val sims = call.queryValues["additionalSimCards"].orEmpty()
            .map { JsonParser.parseString(it).asJsonObject.text("label") ?: "SIM-Karte" }
        return Documents.pdf(
            "Vertragliche Pflichtinformationen - ${product.name} - " + String.format(Locale.GERMANY, "%.2f EUR monatlich", product.price) +
                options.joinToString("") { " - " + it.name + String.format(Locale.GERMANY, " %.2f EUR", it.price) } +
                sims.joinToString("") { " - Zusatzkarte $it" }
        )
    }

    /** ProductDetailDto: the tariff as the current app reads it; the data volume comes from its subtitle ("5 GB ..."). */
    private fun productDetail(contract: Contract, product: TariffProduct, withOptions: Boolean) = mapOf(
        "id" to product.id,
        "deeplink" to "product_change?productId=${product.id}",
        "highlighted" to false,
        "name" to product.name,
        "recurringPrice" to mapOf("durationLabel" to "mtl.", "durationLabelFluent" to "monatlich", "chargedPrice" to product.price, "originalPrice" to product.price),
        "subtitle" to product.subtitle,
        "flex" to false,
        "homespot" to false,
        "type" to product.type,
        "presentation" to "CLASSIC",
        "usps" to product.bullets.map { mapOf("type" to "UNKNOWN", "description" to it) },
        "footnotes" to emptyList<Any>(),
        "legalInfoBullets" to emptyList<Any>(),
        "earliestPossibleChangeDate" to isoDate(earliestChangeDate()),
        "minContractDurationHint" to if (product.type == "PREPAID") "Keine Mindestlaufzeit" else "24 Monate Mindestlaufzeit",
        "optionGroups" to if (!withOptions) null else product.options.groupBy { it.group }.map { (group, options) ->
            mapOf(
                "id" to group, "name" to options.first().groupName, "type" to group,
                "minSelectCount" to 0, "maxSelectCount" to options.size,
                "availableOptions" to options.map { option ->
                    mapOf(
                        "productId" to option.id, "name" to option.name, "description" to option.name, "status" to "BOOKABLE",
                        "legalInfoBullets" to emptyList<Any>(), "footnotes" to emptyList<Any>(), "preSelected" to false,
                        "recurringPrice" to mapOf("durationLabel" to "mtl.", "durationLabelFluent" to "monatlich", "chargedPrice" to option.price, "originalPrice" to option.price),
                    )
                },
            )
        },
        "dataVolume" to Regex("(\\d+) GB").find(product.subtitle.orEmpty())?.groupValues?.get(1)?.toDouble()?.let {
            mapOf("actual" to mapOf("min" to it, "max" to it, "unit" to "GB"))
        },
        "cancelTerminationHint" to if (contract.endDate != null) "Deine Kündigung wird mit dem Tarifwechsel aufgehoben." else null,
    )

    private fun isoDate(germanDate: String) = LocalDate.parse(germanDate, GERMAN_DATE).toString()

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
                    mapOf("id" to option.id, "groupId" to group, "name" to option.name, "sortOrder" to index, "recurringPrice" to price(option.price),
                        "details" to option.details,
                        "footnotes" to option.footnote?.let { listOf(mapOf("indexNumber" to 1, "title" to option.name, "description" to it, "forOption" to true)) })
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
