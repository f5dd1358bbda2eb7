// Stand-in for the backend's older v12 paths (MarsAPI) that LoginActivity, ContractsActivity and DashboardActivity read.
package backend

import com.google.gson.JsonElement

internal class LegacyData(private val customerData: CustomerData) {

    /** GET v12/load (LoadResponse: contract, customer) for the contract the session chose. */
    fun load(session: Session): Reply {
        val customer = session.customer
        val contract = customer.contracts.firstOrNull { it.id == session.selectedContractId } ?: customer.contracts.firstOrNull()
        return ok(mapOf("contract" to contract?.let { contract(customer, it) }, "customer" to customer(customer)))
    }

    /** POST v12/load (LoadRequest: msisdn): chooses the contract with that number, then answers as GET. */
    fun changeContract(session: Session, call: Call): Reply {
        val wanted = normalizeNumber(digitsOf(call.jsonObject().get("msisdn")))
        val contract = session.customer.contracts.firstOrNull { normalizeNumber(it.msisdn.number) == wanted }
            ?: return standardError(404, 404, "Zu dieser Rufnummer gibt es keinen Vertrag.")
        session.selectedContractId = contract.id
        return load(session)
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
            )
        })
    }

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

    private fun selected(session: Session): Contract =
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
    private fun contract(customer: Customer, contract: Contract) = mapOf(
        "contractNo" to contract.contractNumber,
        "productId" to contract.id,
        "type" to contractType(contract),
        "state" to mapOf("code" to contract.stateCode),
        "phoneNumber" to contract.msisdn.number,
        "msisdn" to contract.msisdn,
        "startDateService" to contract.startDate,
        "endDateRequested" to contract.endDate,
        "earliestEndDate" to contract.earliestEndDate,
        "service" to mapOf(
            "serviceId" to contract.productId,
            "name" to contract.productTitle,
            "presentation" to "CLASSIC",
            "groups" to emptyList<Any>(),
        ),
        "bookedOptions" to contract.options.filter { it.booked }.map { option ->
            mapOf(
                "instanceId" to option.instanceId,
                "option" to option(option),
                "optionId" to option.productId,
                "status" to mapOf("code" to option.statusCode),
                "startDate" to option.startDate,
                "allowCancel" to option.allowCancel,
            )
        },
        "availableOptions" to contract.options.filter { !it.booked }.map { option ->
            mapOf(
                "option" to option(option),
                "optionId" to option.productId,
                "chargedPrice" to option.priceCents / 100.0,
                "bookable" to "CAN_BOOK_NEW_OPTION",
            )
        },
        "limitedContingents" to mapOf("sms" to (contract.sms?.included != null), "telephony" to (contract.telephony?.included != null)),
        "bankAccount" to customer.paymentInformation?.let { mapOf("iban" to it.iban, "bic" to it.bic, "mandate" to it.mandate) },
    )

    private fun option(option: Option) =
        mapOf("optionId" to option.productId, "name" to option.name, "infoText" to option.description, "groupType" to option.group)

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
