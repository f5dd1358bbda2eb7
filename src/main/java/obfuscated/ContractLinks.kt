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
