// Stand-in for the backend's routing and bearer-token check: which path and method reach which answer.
package backend

internal class Routes(private val state: BackendState) {
    private val signIn = SignIn(state)
    private val contracts = Contracts()
    private val customerData = CustomerData()
    private val legacy = LegacyData(state, customerData)
    private val webTokens = WebTokens(state)
    private val recommend = Recommend()
    private val pushSettings = PushSettings()
    private val oneTimeCodes = OneTimeCodes(state)
    private val consumption = Consumption()
    private val documents = Documents()
    private val simCards = SimCards(state, legacy)
    private val connectionData = ConnectionData()
    private val profile = Profile()
    private val topUp = TopUp(state, legacy)
    private val options = Options()
    private val contactData = ContactData(state)
    private val productChange = ProductChange(state, legacy)

    private class Route(val method: String, pattern: String, val answer: (Call) -> Reply) {
        val regex = Regex(pattern.replace(Regex("\\{[^}]+}"), "([^/]+)"))
    }

    private val routes = listOf(
        // public sign-in (MarsAuthService)
        Route("POST", "login", signIn::login),
        Route("POST", "login-with-mfa", signIn::loginWithMfa),
        Route("POST", "login-with-token", signIn::loginWithToken),
        Route("POST", "refresh", signIn::refresh),
        Route("POST", "logout", signIn::logout),
        Route("POST", "revalidate", signIn::revalidate),
        Route("PUT", "passwords", signIn::setPassword),
        Route("POST", "one-time-authorizations", signIn::requestOneTimeAuthorization),
        Route("GET", "one-time-authorizations/{token}", signIn::verifyOneTimeAuthorization),
        Route("POST", "sim/validate", legacy::validateSim),
        // public sign-in of the older app (AuthService)
        Route("POST", "v12/login", signIn::legacyLogin),
        Route("POST", "v12/logout", signIn::logout),
        Route("POST", "v12/revalidate", signIn::revalidate),
        // public text (ProtectedApiService.getPrivacyPolicy: the privacy screen shows it before any sign-in)
        Route("GET", "privacy-policy") { Reply(200, PRIVACY_POLICY, mapOf("Content-Type" to "text/html; charset=utf-8")) },
        // authenticated (MarsService / ProtectedApiService)
        Route("GET", "customers/{customerId}") { customerData.customer(customer(it)) },
        Route("GET", "customers/{customerId}/contracts") { customerData.contracts(customer(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}") { customerData.contract(contract(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/balance") { customerData.balance(contract(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/dataconsumption") { customerData.dataConsumption(contract(it)) },
        Route("GET", "customers/{customerId}/bills") { customerData.bills(customer(it)) },
        // authenticated, the push settings (MarketingOptInService)
        Route("GET", "customers/{customerId}/push-settings") { pushSettings.settings(customer(it)) },
        Route("PUT", "customers/{customerId}/push-settings/marketing-opt-in") { pushSettings.setMarketingOptIn(customer(it), it) },
        // authenticated, older app (MarsAPI)
        Route("GET", "v12/load") { legacy.load(session(it), it.header("Host")) },
        Route("POST", "v12/load") { legacy.changeContract(session(it), it, it.header("Host")) },
        Route("GET", "v12/customers/{customerId}/contracts") { legacy.contracts(customer(it)) },
        Route("GET", "v12/customers/{customerId}/contracts/{contractId}/dataconsumption") { customerData.dataConsumption(contract(it)) },
        Route("GET", "v12/prepaidbalance") { legacy.prepaidBalance(session(it)) },
        Route("GET", "v12/messages") { legacy.messages(session(it)) },
        Route("GET", "v12/winback") { legacy.winBack(session(it)) },
        Route("POST", "v12/updatecontact") { legacy.updateContact(session(it), it) },
        Route("GET", "v12/customers/{customerId}/contracts/{contractId}/pinpuks") { legacy.pinPuks(contract(it)) },
        Route("POST", "v12/customers/{customerId}/contracts") { legacy.addContract(customer(it), it) },
        Route("GET", "v12/customers/{customerId}/legitimation-status") { legacy.legitimationStatus(customer(it)) },
        Route("GET", "v12/legipin") { legacy.legiPin(session(it)) },
        Route("POST", "v12/legipin") { legacy.changeLegiPin(session(it), it) },
        Route("POST", "v12/checkaccountdata") { session(it); legacy.checkAccountData(it) },
        Route("POST", "iban/validate", legacy::checkAccountData),
        Route("POST", "v12/updatebankaccount") { legacy.updateBankAccount(session(it), it) },
        // contract status: SIM activation, legitimation, eSIM (Contracts)
        Route("POST", "customers/{customerId}/contracts/{contractId}/activate") { contracts.activate(customer(it), contract(it)) },
        Route("POST", "v12/customers/{customerId}/contracts/{contractId}/activate") { contracts.activate(customer(it), contract(it)) },
        Route("GET", "customers/{customerId}/legitimation-status") { contracts.legitimationStatus(customer(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/esim") { contracts.eSim(contract(it), it) },
        // one-time codes and password change of a signed-in customer, the older app's password reset
        Route("POST", "customers/{customerId}/one-time-authorizations") { oneTimeCodes.request(customer(it), it) },
        Route("GET", "customers/{customerId}/one-time-authorizations/{token}") { oneTimeCodes.verify(customer(it), it) },
        Route("PUT", "customers/{customerId}/password") { oneTimeCodes.changePassword(customer(it), it) },
        Route("POST", "v12/changepassword") { oneTimeCodes.legacyChangePassword(session(it).customer, it) },
        Route("POST", "v12/requestconfirmationcode", oneTimeCodes::legacyRequestCode),
        Route("POST", "v12/validateconfirmationcode", oneTimeCodes::legacyValidateCode),
        Route("POST", "v12/setpassword", oneTimeCodes::legacySetPassword),
        // authenticated, consumption of the older app
        Route("GET", "v12/consumption") { consumption.legacyConsumption(legacy.selected(session(it))) },
        // documents: bills and their PDFs, postbox messages and attachments (Documents.kt)
        Route("GET", "customers/{customerId}/bills/{billId}") { documents.billPdf(customer(it), it.params[1]) },
        Route("GET", "v12/customers/{customerId}/bills") { documents.legacyBills(customer(it)) },
        Route("GET", "v12/customers/{customerId}/bills/{billId}") { documents.billPdf(customer(it), it.params[1]) },
        Route("GET", "customers/{customerId}/postbox/messages") { documents.postBoxMessages(customer(it)) },
        Route("GET", "customers/{customerId}/postbox/messages/{messageId}") { documents.postBoxMessage(customer(it), it.params[1]) },
        Route("GET", "customers/{customerId}/postbox/messages/{messageId}/attachments/{attachmentId}") { documents.postBoxAttachment(customer(it), it.params[1], it.params[2]) },
        // message board: a contract's promotions and one with its text (Documents.kt); the older v12/messages is in LegacyData
        Route("GET", "customers/{customerId}/contracts/{contractId}/message-board/messages") { documents.boardMessages(contract(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/message-board/messages/{messageId}") { documents.boardMessage(contract(it), it.params[2]) },
        // public, older SIM activation of a new customer
        Route("POST", "v12/sim/validate", legacy::validateSim),
        Route("POST", "v12/addresscheck", legacy::addressCheck),
        Route("POST", "v12/credentials/validate", legacy::validateCredentials),
        Route("POST", "v12/customers", legacy::createCustomer),
        // SIM cards: the check of a signed-in customer's SIM card (SimCards.kt)
        Route("POST", "customers/{customerId}/sim/validate") { simCards.validate(customer(it), it) },
        Route("POST", "v12/customers/{customerId}/sim/validate") { simCards.validate(customer(it), it) },
        // SIM cards of a contract with PIN/PUK, the extra cards it can book, booking and cancelling one (SimCards.kt)
        Route("GET", "customers/{customerId}/contracts/{contractId}/sim-cards") { simCards.list(contract(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/sim-cards/bookables") { simCards.bookables(contract(it)) },
        Route("POST", "customers/{customerId}/contracts/{contractId}/sim-cards") { simCards.book(customer(it), contract(it), it) },
        Route("DELETE", "customers/{customerId}/contracts/{contractId}/sim-cards/{iccid}") { simCards.delete(contract(it), it) },
        // web tokens: the signed-in customer's sign-in link for a web page (current and older app), and the page it opens
        Route("POST", "customers/{customerId}/webtokens/generate") { webTokens.generate(customer(it), it) },
        Route("POST", "v12/customers/{customerId}/webtokens/generate") { webTokens.generate(customer(it), it) },
        Route("GET", "webtokens/{token}", webTokens::redeem),
        // recommend a friend: the friend-zone discount of a contract with the feature mgm and its code, created once (Recommend)
        Route("GET", "customers/{customerId}/contracts/{contractId}/mgm") { recommend.recommendation(contract(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/mgm/code") { recommend.code(contract(it)) },
        // itemised connection data of a contract and the setting whether and how it is stored (ConnectionData)
        Route("GET", "v12/customers/{customerId}/contracts/{contractId}/connection-data") { connectionData.records(contract(it)) },
        Route("PATCH", "v12/customers/{customerId}/contracts/{contractId}/") { connectionData.configure(contract(it), it) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/connection-data") { connectionData.records(contract(it)) },
        Route("PUT", "customers/{customerId}/contracts/{contractId}/connection-data/config") { connectionData.configure(contract(it), it) },
        // the profile of the current app: payment information, e-mail verification, PayPal renewal (Profile)
        Route("GET", "customers/{customerId}/payment-information") { profile.paymentInformation(customer(it)) },
        Route("PUT", "customers/{customerId}/payment-information") { profile.setPaymentInformation(customer(it), it) },
        Route("POST", "customers/{customerId}/email/verification/start") { profile.startEmailVerification(customer(it)) },
        Route("POST", "customers/{customerId}/payments/paypal/authorizations") { profile.payPalAuthorization(customer(it)) },
        // prepaid top-up: status, direct debit and voucher (TopUp); payment information and iban/validate are above
        Route("GET", "customers/{customerId}/contracts/{contractId}/top-up/status") { topUp.status(customer(it), contract(it)) },
        Route("POST", "customers/{customerId}/contracts/{contractId}/top-up") { topUp.topUp(customer(it), contract(it), it) },
        Route("POST", "v12/topup") { topUp.legacyTopUp(session(it), it) },
        Route("POST", "v12/initialtopup") { topUp.legacyInitialTopUp(session(it), it) },
        Route("POST", "v12/cashcodes/topup") { topUp.legacyCashCode(session(it), it) },
        // data passes and tariff options of a contract: the bookable passes and options, their booking (paid from a prepaid balance) and cancelling, the information sheet (Options)
        Route("GET", "customers/{customerId}/contracts/{contractId}/data-passes/bookables") { options.bookableDataPasses(contract(it)) },
        Route("GET", "v12/customers/{customerId}/contracts/{contractId}/data-passes/bookables") { options.bookableDataPasses(contract(it)) },
        Route("POST", "customers/{customerId}/contracts/{contractId}/data-passes") { options.bookDataPass(contract(it), it) },
        Route("POST", "v12/customers/{customerId}/contracts/{contractId}/data-passes") { options.bookDataPass(contract(it), it) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/option-groups") { options.optionGroups(contract(it)) },
        Route("POST", "customers/{customerId}/contracts/{contractId}/options") { options.orderOption(contract(it), it) },
        Route("DELETE", "customers/{customerId}/contracts/{contractId}/options/{optionInstanceId}") { options.cancelOption(contract(it), it.params[2]) },
        Route("POST", "v12/orderoption") { options.legacyOrderOption(legacy.selected(session(it)), it) },
        Route("GET", "products/{productId}/information-sheet") { options.informationSheet(state, it.params[0]) },
        // the contact data change of the current app: the address check (the same check as the older app's) and the change (ContactData)
        Route("POST", "addresscheck", legacy::addressCheck),
        Route("PUT", "contact-data") { contactData.update(session(it).customer, it) },
        // tariff change of the older app's chosen contract: its state, the tariffs it can change to, the order (ProductChange)
        Route("GET", "v12/productchangestate") { productChange.changeState(session(it)) },
        Route("GET", "v12/productchangelist") { productChange.changeList(session(it)) },
        Route("POST", "v12/productchange") { productChange.change(session(it), it) },
        // the same for the current app: whether the contract may change, its tariffs, one tariff, the order, the pre-contractual PDF
        Route("GET", "customers/{customerId}/contracts/{contractId}/product-change/status") { productChange.status(contract(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/product-change/products") { productChange.products(contract(it)) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/product-change/products/{productId}") { productChange.productDetail(contract(it), it.params[2], it.header("Host")) },
        Route("GET", "customers/{customerId}/contracts/{contractId}/product-change/products/{productId}/pre-contractual-information") { productChange.preContractualInformation(contract(it), it) },
        Route("POST", "customers/{customerId}/contracts/{contractId}/product-change") { productChange.order(contract(it), it) },
    )

    fun answer(call: Call): Reply {
        val matching = routes.mapNotNull { route -> route.regex.matchEntire(call.path)?.let { route to it.groupValues.drop(1) } }
        val (route, params) = matching.firstOrNull { it.first.method == call.method }
            ?: return if (matching.isEmpty()) standardError(404, 404, "Unbekannter Pfad: ${call.path}")
            else standardError(405, 405, "${call.method} ist für ${call.path} nicht erlaubt.")
        call.params = params
        return try {
            route.answer(call)
        } catch (refusal: Refusal) {
            refusal.reply
        }
    }

    /** The session of the call's bearer token, refused with the 401 the app's TokenAuthenticator reacts to. */
    private fun session(call: Call): Session {
        val token = call.header("Authorization")?.removePrefix("Bearer")?.trim().orEmpty()
        val session = state.sessionByAccessToken(token)
        if (session == null || session.accessTokenExpired()) throw Refusal(unauthorized("refresh"))
        if (session.reauthenticate) throw Refusal(unauthorized("reauthenticate"))
        return session
    }

    /** The customer of the path's first parameter, who must be the one signed in. */
    private fun customer(call: Call): Customer {
        val customer = session(call).customer
        if (call.params[0] != customer.id) throw Refusal(standardError(403, 403, "Kein Zugriff auf dieses Kundenkonto."))
        return customer
    }

    /** The contract of the path's second parameter, one of the signed-in customer's. */
    private fun contract(call: Call): Contract =
        customer(call).contracts.firstOrNull { it.id == call.params[1] }
            ?: throw Refusal(standardError(404, 404, "Vertrag nicht gefunden."))
}

/** The privacy policy the stand-in serves (HTML, links leaving the app marked as the backend marks them). */
private const val PRIVACY_POLICY =
    "<p>Wir verarbeiten deine Daten nur, soweit es für deinen Vertrag und die App nötig ist oder du eingewilligt hast.</p>" +
        "<p>Mehr dazu: <a href=\"https://example.org/datenschutz\">Datenschutzhinweise</a> ({{external-link}})</p>"
