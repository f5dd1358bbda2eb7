// Stand-in for the backend's older v12 paths (MarsAPI) that LoginActivity, ContractsActivity, DashboardActivity and the older data and SIM activation screens call.
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject

internal class LegacyData(private val state: BackendState, private val customerData: CustomerData) {

    /** GET v12/load (LoadResponse: contract, customer) for the contract the session chose; [host] serves the information sheet. */
    fun load(session: Session, host: String? = null): Reply {
        val customer = session.customer
        val contract = customer.contracts.firstOrNull { it.id == session.selectedContractId } ?: customer.contracts.firstOrNull()
        return ok(mapOf("contract" to contract?.let { contract(customer, it, host) }, "customer" to customer(customer)))
    }

    /** POST v12/load (LoadRequest: msisdn): chooses the contract with that number, then answers as GET. */
    fun changeContract(session: Session, call: Call, host: String? = null): Reply {
        val wanted = normalizeNumber(digitsOf(call.jsonObject().get("msisdn")))
        val contract = session.customer.contracts.firstOrNull { normalizeNumber(it.msisdn.number) == wanted }
            ?: return standardError(404, 404, "Zu dieser Rufnummer gibt es keinen Vertrag.")
        session.selectedContractId = contract.id
        return load(session, host)
    }

    /** GET v12/customers/{customerId}/contracts (List<ContractSummary>). */
    fun contracts(customer: Customer): Reply = ok(customer.contracts.map { contract ->
        mapOf(
            "id" to contract.id,
            "msisdn" to contract.msisdn,
            "canActivateSim" to contract.canActivateSim,
            "productName" to contract.productTitle,
            "productState" to mapOf("code" to contract.stateCode),
            "contractNumber" to contract.contractNumber,
            "customerNumber" to customer.customerNumber,
            "startDate" to contract.startDate,
            "endDate" to contract.endDate,
            "type" to contractType(contract),
            "offerNewContract" to contract.offerNewContract,
        )
    })

    /** GET v12/prepaidbalance (PrepaidBalanceResponse) of the chosen contract; postpaid contracts have none. */
    fun prepaidBalance(session: Session): Reply {
        val amount = selected(session).prepaidBalance
            ?: return standardError(404, 404, "Für diesen Vertrag gibt es kein Guthaben.")
        return ok(customerData.prepaidBalance(amount, now()))
    }

    /** GET v12/messages (List<MessageBoardResponse>) of the chosen contract. */
    fun messages(session: Session): Reply {
        val contract = selected(session)
        val now = now()
        return ok(contract.messageBoard.map { message ->
            mapOf(
                "id" to message.id,
                "type" to message.type,
                "startTimestamp" to now.minusDays(1).toInstant().toEpochMilli(),
                "endTimestamp" to now.plusDays(30).toInstant().toEpochMilli(),
                "subject" to message.subject,
                "summary" to message.summary,
                "body" to message.body,
                "contractId" to contract.id,
                "attachments" to emptyList<Any>(),
                "action" to message.action?.let { action ->
                    if (action.businessProcess != null) mapOf("type" to "BKE", "buttonText" to action.label, "businessProcess" to action.businessProcess)
                    else mapOf("type" to "TEXT", "buttonText" to action.label, "url" to webPage(action.url))
                },
            )
        })
    }

    /** The older app opens a link's page in its web view: an app link that opens a page in the browser answers that page. */
    private fun webPage(url: String): String =
        java.net.URI(url).takeIf { it.scheme == "mobilecarrier" && it.query?.contains("action=openBrowser") == true }
            ?.query?.split('&')?.firstOrNull { it.startsWith("target=") }?.removePrefix("target=") ?: url

    /** GET v12/winback (WinBack) of the chosen contract. */
    fun winBack(session: Session): Reply {
        val contract = selected(session)
        return ok(
            mapOf(
                "phoneNumber" to contract.msisdn.number,
                "offerNewContract" to contract.offerNewContract,
                "offerNewContractHotline" to contract.offerNewContractHotline,
                "endDateRequested" to contract.endDate,
                "msisdn" to contract.msisdn,
            )
        )
    }

    /** POST v12/updatecontact (ChangeContactDataRequest): each field sent replaces the customer's. */
    fun updateContact(session: Session, call: Call): Reply {
        val customer = session.customer
        if (customer.contactDataLocked) return standardError(400, 400, "Die Kontaktdaten können gerade nicht geändert werden.")
        val request = call.jsonObject()
        request.text("email")?.let { customer.email = it }
        request.objectAt("address")?.let { customer.address = Address(it.text("street"), it.text("houseNumber"), it.text("zip"), it.text("city")) }
        request.objectAt("landlineNumber")?.let { customer.phone = Phone(it.text("areaCode"), it.text("cli")) }
        request.objectAt("mobileNumber")?.let { customer.mobile = Phone(it.text("areaCode"), it.text("cli")) }
        return ok(mapOf("message" to "ok"))
    }

    /** GET v12/customers/{customerId}/contracts/{id}/pinpuks (List<PinPuk>): PIN and PUK of each SIM card. */
    fun pinPuks(contract: Contract): Reply =
        ok(contract.simCards.map { mapOf("pin1" to it.pin, "puk1" to it.puk, "pin2" to null, "puk2" to null) })

    /** GET v12/legipin (LegiPinResponse): the customer's legitimation PIN, null while none is set. */
    fun legiPin(session: Session): Reply = ok(mapOf("legiPin" to session.customer.legiPin))

    /** POST v12/legipin (LegiPinRequest): four digits that are not all the same and not a plain row. */
    fun changeLegiPin(session: Session, call: Call): Reply {
        val pin = call.jsonObject().text("legiPin").orEmpty()
        if (!Regex("\\d{4}").matches(pin)) return standardError(400, 1, "Die PIN besteht aus vier Ziffern.")
        val steps = pin.zipWithNext { a, b -> b - a }.toSet()
        if (steps == setOf(0) || steps == setOf(1) || steps == setOf(-1)) return standardError(400, 1, "Die PIN ist zu einfach.")
        session.customer.legiPin = pin
        return ok(emptyMap<String, Any>())
    }

    /**
     * POST v12/checkaccountdata (BankAccountValidationRequest) and iban/validate: a German IBAN whose check digits
     * are right answers with the BIC of its bank (known from the customers' accounts at that bank).
     */
    fun checkAccountData(call: Call): Reply {
        val iban = call.jsonObject().text("iban").orEmpty().replace(" ", "").uppercase()
        if (!Regex("DE\\d{20}").matches(iban) || !ibanChecksumValid(iban)) return standardError(400, 700, "Die IBAN ist ungültig.")
        val bankCode = iban.substring(4, 12)
        val bic = customers().mapNotNull { it.paymentInformation }
            .firstOrNull { it.iban?.length == 22 && it.iban.substring(4, 12) == bankCode }?.bic
            ?: return standardError(400, 710, "Diese IBAN ist uns nicht bekannt.")
        return ok(mapOf("iban" to iban, "bic" to bic))
    }

    /** POST v12/updatebankaccount (ChangeBankAccountRequest): the customer's new account, a new mandate. */
    fun updateBankAccount(session: Session, call: Call): Reply {
        val customer = session.customer
        if (customer.bankDataLocked) return standardError(400, 400, "Die Bankverbindung kann gerade nicht geändert werden.")
        val request = call.jsonObject()
        val iban = request.text("iban") ?: return standardError(400, 400, "Die IBAN fehlt.")
        customer.paymentInformation = PaymentInformation(iban, request.text("bic"), "M-${customer.id}-${iban.takeLast(4)}")
        return ok(emptyMap<String, Any>())
    }

    /**
     * POST sim/validate and v12/sim/validate (ValidateSimRequest): a new SIM card whose PUK matches answers its
     * product and the shop page that takes the number along (MNP); one of a customer is refused
     * with 622 (the app sends the user to the login), any other with 620.
     */
    fun validateSim(call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.text("msisdn").orEmpty())
        val puk = request.text("puk")
        val newSim = state.newSimCards.firstOrNull { normalizeNumber(it.msisdn) == number && it.puk == puk }
            ?: return if (state.customerByNumber(number)?.contracts?.any { c -> c.simCards.any { it.puk == puk } } == true)
                standardError(400, 622, "Diese SIM-Karte gehört zu einem Kundenkonto. Bitte melden Sie sich an.")
            else standardError(400, 620, "Rufnummer und PUK passen nicht zusammen.")
        return ok(mapOf(
            "productId" to newSim.productId, "productName" to newSim.productName,
            // A new card of no account goes on in the shop card's steps (taking a number along, signing up), wherever it was bought.
            "pos" to true,
            "forwardToWebWithMnpUrl" to "https://shop.example.org/mnp?product=${newSim.productId}&msisdn=$number",
            // and the shop page that goes on with a new number
            "forwardToWebUrl" to "https://shop.example.org/neue-rufnummer?product=${newSim.productId}&msisdn=$number",
        ))
    }

    /**
     * POST v12/addresscheck (AddressCheckRequest): the address as the post knows it, the street's
     * short form written out ("str" -> "straße").
     */
    fun addressCheck(call: Call): Reply {
        val request = call.jsonObject()
        val street = request.text("street").orEmpty().trim().replace(Regex("(?i)str\\.?$"), "straße")
        if (street.isEmpty() || request.text("zip")?.length != 5) return ok(mapOf("matchingAddresses" to emptyList<Any>()))
        return ok(mapOf("matchingAddresses" to listOf(mapOf(
            "matchingQuality" to if (street == request.text("street")) 1.0 else 0.8,
            "street" to street, "houseNumber" to request.text("houseNumber"), "zip" to request.text("zip"), "city" to request.text("city"),
        ))))
    }

    /** POST v12/credentials/validate (ValidateCredentialsRequest): a user name nobody has, a password of eight or more. */
    fun validateCredentials(call: Call): Reply {
        val request = call.jsonObject()
        val userName = request.text("username").orEmpty()
        if (customers().any { it.userName.equals(userName, ignoreCase = true) }) {
            return standardError(400, 630, "Dieser Benutzername ist schon vergeben.")
        }
        if (request.text("password").orEmpty().length < 8) return standardError(400, 631, "Das Passwort ist zu kurz.")
        return ok(emptyMap<String, Any>())
    }

    /**
     * POST v12/customers (CreateCustomerRequest): a new customer with the SIM card, for a SIM card
     * that is new and whose PUK matches; answers the order and the PostIdent legitimation.
     */
    fun createCustomer(call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.text("msisdn").orEmpty())
        val newSim = state.newSimCards.firstOrNull { normalizeNumber(it.msisdn) == number && it.puk == request.text("puk") }
            ?: return standardError(400, 620, "Rufnummer und PUK passen nicht zusammen.")
        val userName = request.text("login").orEmpty()
        if (customers().any { it.userName.equals(userName, ignoreCase = true) }) {
            return standardError(400, 630, "Dieser Benutzername ist schon vergeben.")
        }
        val orderNumber = "A-${state.orders.size + 1}"
        state.newSimCards.remove(newSim)
        state.orders[orderNumber] = Customer(
            id = "new-$orderNumber", userName = userName, password = request.text("password").orEmpty(),
            firstName = request.text("firstName").orEmpty(), lastName = request.text("lastName").orEmpty(),
            email = request.text("emailAddress"),
            address = Address(request.text("street"), request.text("houseNumber"), request.text("zip"), request.text("city")),
            contracts = listOf(Contract(
                id = "new-$orderNumber-1", contractNumber = "V-$orderNumber", msisdn = Msisdn(number.take(4), number.drop(4)),
                productType = "PREPAID", productId = newSim.productId, productTitle = newSim.productName, prepaidBalance = 0.0,
                simCards = listOf(SimCard(id = "S-$orderNumber", puk = newSim.puk)),
            )),
            legitimated = false,
        )
        return ok(mapOf(
            "orderNumber" to orderNumber,
            "identificationUrl" to "https://postident.example.org/start?order=$orderNumber",
            "identificationCode" to orderNumber.filter { it.isDigit() }.padStart(4, '0').let { "PI$it" },
        ))
    }

    /**
     * POST v12/customers/{customerId}/contracts (AddContractRequest): a new SIM card whose PUK
     * matches becomes a contract of the signed-in customer (its number split as the app splits it:
     * four digits of area code, then the rest).
     */
    fun addContract(customer: Customer, call: Call): Reply {
        val request = call.jsonObject()
        val number = normalizeNumber(request.text("msisdn").orEmpty())
        val newSim = state.newSimCards.firstOrNull { normalizeNumber(it.msisdn) == number && it.puk == request.text("puk") }
            ?: return standardError(400, 620, "Rufnummer und PUK passen nicht zusammen.")
        if (customers().any { c -> c.contracts.any { normalizeNumber(it.msisdn.number) == number } }) {
            return standardError(400, 622, "Diese SIM-Karte gehört schon zu einem Kundenkonto.")
        }
        val orderNumber = "A-${customer.id}-${customer.contracts.size + 1}"
        customer.contracts = customer.contracts + Contract(
            id = "${customer.id}-${number.takeLast(4)}", contractNumber = "V-$orderNumber", msisdn = Msisdn(number.take(4), number.drop(4)),
            productType = "PREPAID", productId = newSim.productId, productTitle = newSim.productName, prepaidBalance = 0.0,
            simCards = listOf(SimCard(id = "S-$orderNumber", puk = newSim.puk)),
        )
        state.newSimCards.remove(newSim)
        return ok(mapOf("orderNumber" to orderNumber))
    }

    /** GET v12/customers/{customerId}/legitimation-status: seeded customers are legitimated, new ones not yet. */
    fun legitimationStatus(customer: Customer): Reply = ok(mapOf("legitimated" to (customer !in state.orders.values)))

    private fun customers(): List<Customer> = state.customers + state.orders.values

    private fun ibanChecksumValid(iban: String): Boolean =
        (iban.substring(4) + iban.substring(0, 4)).map { if (it.isDigit()) it.toString() else (it - 'A' + 10).toString() }
            .joinToString("").toBigInteger().mod(97.toBigInteger()) == 1.toBigInteger()

    private fun JsonObject.text(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.objectAt(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

    fun selected(session: Session): Contract =
        session.customer.contracts.firstOrNull { it.id == session.selectedContractId }
            ?: session.customer.contracts.firstOrNull()
            ?: throw Refusal(standardError(404, 404, "Es ist kein Vertrag gewählt."))

    /** Customer (shared/database): address fields flat, phone and phone2. */
    private fun customer(customer: Customer) = mapOf(
        "customerNo" to customer.customerNumber,
        "userName" to customer.userName,
        "salutation" to customer.salutation,
        "title" to customer.title,
        "firstName" to customer.firstName,
        "lastName" to customer.lastName,
        "email" to customer.email,
        "street" to customer.address.street,
        "houseNumber" to customer.address.houseNumber,
        "city" to customer.address.city,
        "zip" to customer.address.zip,
        "phone" to customer.phone,
        "phone2" to customer.mobile,
        "contactDataLocked" to customer.contactDataLocked,
        "bankDataLocked" to customer.bankDataLocked,
    )

    /** Contract (shared/database) with its service, options, contingents and bank account. */
    private fun contract(customer: Customer, contract: Contract, host: String? = null) = mapOf(
        "contractNo" to contract.contractNumber,
        "productId" to contract.id,
        "type" to contractType(contract),
        "state" to mapOf("code" to contract.stateCode),
        "phoneNumber" to contract.msisdn.number,
        "msisdn" to contract.msisdn,
        "startDateService" to contract.startDate,
        "endDateRequested" to contract.endDate,
        "earliestEndDate" to contract.earliestEndDate,
        "terminationPeriodString" to ContractTab.lastTermination(contract)?.get("text"),
        "lastTerminationPeriodDate" to ContractTab.lastTermination(contract)?.get("date"),
        "links" to ContractTab.legacyLinks(contract),
        "service" to mapOf(
            "serviceId" to contract.productId,
            "name" to contract.productTitle,
            "presentation" to contract.presentation,
            "productInformationSheetUrl" to host?.let { "http://$it/products/${contract.productId}/information-sheet" },
            "groups" to Options().legacyGroups(contract),
        ),
        "bookedOptions" to contract.options.filter { it.booked }.map { option ->
            mapOf(
                "instanceId" to option.instanceId,
                "option" to option(contract, option),
                "optionId" to Options.legacyId(contract, option),
                "status" to mapOf("code" to option.statusCode),
                "startDate" to option.startDate,
                "allowCancel" to option.allowCancel,
            )
        },
        "availableOptions" to contract.options.filter { !it.booked }.map { option ->
            mapOf(
                "option" to option(contract, option),
                "optionId" to Options.legacyId(contract, option),
                "chargedPrice" to option.priceCents / 100.0,
                "bookable" to "CAN_BOOK_NEW_OPTION",
            )
        },
        "limitedContingents" to mapOf("sms" to (contract.sms?.included != null), "telephony" to (contract.telephony?.included != null)),
        "bankAccount" to customer.paymentInformation?.let { mapOf("iban" to it.iban, "bic" to it.bic, "mandate" to it.mandate) },
        "connectionDataConfig" to ConnectionData.config(contract),
    )

    private fun option(contract: Contract, option: Option) =
        mapOf(
            "optionId" to Options.legacyId(contract, option), "name" to option.name, "infoText" to option.description, "groupType" to option.group,
            "contingentAmount" to option.contingentAmount, "contingentUnit" to option.contingentUnit,
        )

    /** ContractType of the older app: PRE_PAID or POST_PAID. */
    private fun contractType(contract: Contract) = when (contract.productType) {
        "PREPAID" -> "PRE_PAID"
        "POSTPAID" -> "POST_PAID"
        else -> null
    }

    /** The digits of an MSISDN sent as text or as an object of number parts, in their order. */
    private fun digitsOf(element: JsonElement?): String = when {
        element == null || element.isJsonNull -> ""
        element.isJsonObject -> element.asJsonObject.entrySet().joinToString("") { digitsOf(it.value) }
        element.isJsonPrimitive -> element.asString
        else -> ""
    }
}
