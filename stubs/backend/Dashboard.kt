// Stand-in for the backend's dashboard data: the links a contract's dashboard card lists.
package backend

internal class Dashboard {

    /** The links of a contract's details (ContractLinksDto): the one its link list card shows. */
    fun contractLinks(contract: Contract): Map<String, Any?> = mapOf(
        "link" to contract.quickLink?.let { mapOf("text" to it.text, "url" to it.url, "requiresWebtoken" to it.requiresWebtoken) },
    )
}
