// Stand-in for the backend's customer records: the shape of stubs/backend/seed.json, held in memory by StandInBackend.
package backend

import com.google.gson.Gson
import java.io.File

// Every property has a default, so Gson builds these through the no-argument constructor and
// keeps the defaults for keys the seed leaves out.

class Seed(
    val customers: List<Customer> = emptyList(),
    /** SIM cards sold but not yet assigned to a customer (sim/validate). */
    val newSimCards: List<NewSimCard> = emptyList(),
    /** Vouchers (cash codes) for a prepaid top-up, each good once (TopUp). */
    val vouchers: List<Voucher> = emptyList(),
    /** The tariffs a contract can change to, by its productType (PREPAID, POSTPAID) (ProductChange). */
    val tariffProducts: Map<String, List<TariffProduct>> = emptyMap(),
) {
    companion object {
        fun read(file: File): Seed = file.reader(Charsets.UTF_8).use { Gson().fromJson(it, Seed::class.java) }
    }
}

class Customer(
    val id: String = "",
    val customerNumber: String = "",
    val userName: String = "",
    var password: String = "",
    /** Numbers a login TAN can be sent to; a customer with any needs the TAN step. */
    val mfaNumbers: List<String> = emptyList(),
    val salutation: String? = null,
    val title: String? = null,
    val firstName: String = "",
    val lastName: String = "",
    var email: String? = null,
    var mailVerificationState: String? = null,
    var address: Address = Address(),
    var phone: Phone? = null,
    var mobile: Phone? = null,
    val contactDataLocked: Boolean = false,
    val bankDataLocked: Boolean = false,
    var paymentInformation: PaymentInformation? = null,
    val bills: List<Bill> = emptyList(),
    val postbox: List<PostBoxMessage> = emptyList(),
    var contracts: List<Contract> = emptyList(),
    /** The PIN the customer chose for the legitimation (older app); null while none is set. */
    var legiPin: String? = null,
    /** The customer's identity is confirmed; until then PostIdent waits with [pendingLegitimation]. */
    val legitimated: Boolean = true,
    val pendingLegitimation: PendingLegitimation? = null,
    /** The customer's choice about marketing pushes; null while he has not chosen. */
    var marketingOptIn: Boolean? = null,
)

/** A PostIdent identification the customer still has to go through. */
class PendingLegitimation(val identificationUrl: String? = null, val identificationCode: String? = null)

class Contract(
    val id: String = "",
    val contractNumber: String = "",
    val msisdn: Msisdn = Msisdn(),
    /** PREPAID, POSTPAID or FIXED. */
    val productType: String = "POSTPAID",
    val productId: String = "",
    val productTitle: String = "",
    /** Status code as the app's Status enum reads it (1 = ACTIVE, 0 = ORDERED, ...). */
    var stateCode: Int = 1,
    val startDate: String? = null,
    val endDate: String? = null,
    val earliestEndDate: String? = null,
    val simType: String? = null,
    val monthlyPrice: Double = 0.0,
    /** The tariff's presentation in the older app: CLASSIC, or MADEIRA for a prepaid mixer. */
    val presentation: String = "CLASSIC",
    var canActivateSim: Boolean = false,
    val offerNewContract: Boolean = false,
    val offerNewContractHotline: String? = null,
    var prepaidBalance: Double? = null,
    val balanceValidDays: Long = 30,
    val telephony: Usage? = null,
    val sms: Usage? = null,
    var dataPasses: List<DataPass> = emptyList(),
    var options: List<Option> = emptyList(),
    var simCards: List<SimCard> = emptyList(),
    val messageBoard: List<BoardMessage> = emptyList(),
    /** The page that follows the order of a contract not yet set up (contract summary link orderStatus). */
    val orderStatusUrl: String? = null,
    /** The link the dashboard's link list card shows for the contract. */
    val quickLink: QuickLink? = null,
    /** The recommend-a-friend programme; a contract with one has the feature mgm. */
    val recommendation: Recommendation? = null,
    /** The itemised connection data (EVN); a contract without it offers none. */
    val connectionData: ConnectionDataSetting? = null,
    /** The tariff change ordered and not yet done; while it runs, no other change can be ordered. */
    var productChange: OrderedProductChange? = null,
    /** Why the contract's tariff can't be changed at all (e.g. it ends); none when it can. */
    val productChangeRefusal: String? = null,
    /** The contract offers the communication settings page (links kekSettings). */
    val communicationSettings: Boolean = false,
)

/** A tariff a contract can change to: its monthly [price] and the options it can be ordered with. */
class TariffProduct(
    val id: String = "", val type: String = "POSTPAID", val name: String = "", val subtitle: String? = null,
    val price: Double = 0.0, val bullets: List<String> = emptyList(), val options: List<TariffOption> = emptyList(),
)

class TariffOption(
    val id: String = "", val group: String = "", val groupName: String = "", val name: String = "", val price: Double = 0.0,
    /** The option's details (HTML) and its footnote, as the tariff change shows them. */
    val details: String? = null, val footnote: String? = null,
)

/** A tariff change ordered (POST v12/productchange): the new tariff with its options, from when it runs. */
class OrderedProductChange(val product: TariffProduct, val optionIds: List<String>, val orderDate: String, val startDate: String)

/** A contract's recommend-a-friend programme: the friends it recommended and its code, once created. */
class Recommendation(val friends: List<RecommendedFriend> = emptyList(), var code: String? = null)

/** A recommended friend; ACTIVE once the friend's contract runs, PENDING before. */
class RecommendedFriend(val name: String = "", val status: String = "PENDING")

class QuickLink(val text: String = "", val url: String = "", val requiresWebtoken: Boolean = false)

class Msisdn(val areaCode: String = "", val cli: String = "") {
    val number get() = areaCode + cli
    override fun toString() = "$areaCode $cli"
}

class Address(val street: String? = null, val houseNumber: String? = null, val zip: String? = null, val city: String? = null)

class Phone(val areaCode: String? = null, val lineNumber: String? = null)

/** Minutes or SMS of a contract; no [included] means a flat rate. */
class Usage(val included: Int? = null, val used: Int = 0)

class DataPass(
    val name: String = "",
    /** DATAPASS or SPEED_ON for booked passes; none for the tariff's own volume. */
    val type: String? = null,
    val initialBytes: Long = 0,
    val usedBytes: Long = 0,
    val validDays: Long = 0,
    val bandwidth: String? = null,
)

class Option(
    val productId: String = "",
    /** Id of the booking; set once the option is booked. */
    val instanceId: String? = null,
    val name: String = "",
    val description: String = "",
    val group: String = "",
    val priceCents: Int = 0,
    val durationLabel: String = "monatlich",
    val booked: Boolean = false,
    val statusCode: Int = 1,
    val startDate: String? = null,
    val allowCancel: Boolean = true,
    /** What a mixer's option holds (e.g. 300 Min.), shown in the older overview's current mix. */
    val contingentAmount: String? = null,
    val contingentUnit: String? = null,
)

class SimCard(
    val id: String = "",
    val iccid: String = "",
    val label: String = "",
    val pin: String = "",
    val puk: String = "",
    val role: String = "MAIN_CARD",
    val simType: String = "PHYSICAL",
    /** 1 = active, 3 = locked (BLOCKED), any other: waiting for its activation. */
    val stateCode: Int = 1,
)

class Bill(
    val id: String = "",
    val number: String? = null,
    val name: String = "",
    val date: String = "",
    val period: String = "",
    val amount: Double = 0.0,
    /** MONTHLY_INVOICE, ITEMIZED_STATEMENT, ONE_TIME_INVOICE, TOTAL_INVOICE (or one the app does not know). */
    val type: String = "MONTHLY_INVOICE",
)

class PostBoxMessage(
    val id: String = "",
    val date: String = "",
    val subject: String = "",
    val body: String = "",
    val attachments: List<Attachment> = emptyList(),
)

/** A postbox attachment; its PDF is served [size] bytes long (at least as long as its text needs). */
class Attachment(val id: String = "", val fileName: String = "", val mimeType: String = "application/pdf", val size: Int = 0)

class PaymentInformation(
    val iban: String? = null,
    val bic: String? = null,
    val mandate: String? = null,
    val locked: Boolean = false,
    val payPalPayer: String? = null,
    /** The PayPal authorisation has to be renewed. */
    val payPalRenewalRequired: Boolean = false,
    /** The account was changed and waits for its new mandate (CURRENTLY_CHANGING). */
    val pending: Boolean = false,
)

class BoardMessage(
    val id: String = "", val type: String = "", val subject: String = "", val summary: String = "", val body: String = "",
    val action: BoardAction? = null,
)

/** What a board message offers: a link ([url]) or, in the older app, a business process of the backend. */
class BoardAction(val label: String = "", val url: String = "", val businessProcess: String? = null)

class NewSimCard(
    val msisdn: String = "",
    val puk: String = "",
    val productId: String = "",
    val productName: String = "",
    /** Bought at a point of sale. */
    val pos: Boolean = false,
)

/** A contract's itemised connection data: whether it is stored, in which format, and the records kept. */
class ConnectionDataSetting(
    var active: Boolean = false,
    /** NONE, SHORT (numbers without their last three digits) or FULL. */
    var format: String = "NONE",
    var records: MutableList<ConnectionRecord> = mutableListOf(),
)

/** One call, SMS or other use: when (ISO local time), how long or how many, to whom, at what price. */
class ConnectionRecord(
    val date: String = "",
    val count: String = "",
    val type: String = "OTHERS",
    val subject: String? = null,
    val network: String? = null,
    val amount: Double = 0.0,
)
