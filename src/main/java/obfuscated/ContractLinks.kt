package obfuscated

/**
 * The links to contract functions the backend offers for a contract; a missing one is not offered.
 */
data class ContractLinks(
    val contractTermination: Link?,
    val contractProlongation: Link?,
    val devicePurchase: Link?,
    val thirdPartyUnlock: Link?,
    val mgm: Link?,
    val orderStatus: Link?,
    val partnerCard: Link?,
    val kekSettings: Link?,
    val pwResetWebviewContent: Link?,
    val fixedFaq: Link?,
    val offers: Link?,
    val offersWebviewContent: Link?,
    val link: Link? = null,
)

/** The contract's link of the given kind; null when the contract does not offer it. */
fun ContractLinks.getMatchingLinkWithType(type: Link.Type): Link? = when (type) {
    Link.Type.PROLONG_CONTRACT -> contractProlongation
    Link.Type.DEVICE_PURCHASE -> devicePurchase
}
