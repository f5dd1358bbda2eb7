/*
 * Drives CacheInitializer.initCaches against a LocalServer that answers the customer, contract
 * list, contract and balance paths for customer 42 and contract 7. It then checks the repositories
 * that were filled and the order of the requests. The productType field goes into both the
 * customer and the contract reply, so a test sets it before start() to make the contract prepaid
 * or fixed-line. Each test must call start() first, because it builds the graph on the server's
 * URL and seeds the ids and token that the request paths use.
 */
package de.talvovio.meincongstar.cache

import de.talvovio.injection.inject
import de.talvovio.meincongstar.CacheInitializer
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.testing.LocalServer
import de.talvovio.meincongstar.testing.LocalServer.Reply
import de.talvovio.meincongstar.testing.runOffMain
import de.talvovio.meincongstar.testing.setUpAppGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * At the start the caches are filled in turn: customer, contracts, the selected contract, and
 * its balance unless it is a fixed-line product.
 */
@RunWith(RobolectricTestRunner::class)
class CacheInitializerTest {

    /**
     * The reply lambda reads this when it builds a body, so assigning it before start() takes
     * effect. PREPAID is expected as ProductType.PRE_PAID.
     */
    private var productType = "PREPAID"

    /**
     * Any path not listed here gets a 404 with an error body.
     */
    private val backend = LocalServer { request ->
        when (request.path) {
            "/customers/42" -> Reply(200, """{"id":"42","firstName":"Erika","productType":"$productType"}""")
            "/customers/42/contracts" -> Reply(200, """[{"id":"7","product":{"id":"p1","title":"Allnet"},"state":{"code":1},"contractNumber":"V-7"}]""")
            "/customers/42/contracts/7" -> Reply(
                200,
                """{"id":"7","contractNumber":"V-7","product":{"id":"p1","title":"Allnet","type":"$productType","cluster":"MOBILE"},
                   "state":{"code":1},"contingentInfos":[],"partnerCard":false}""",
            )
            "/customers/42/contracts/7/balance" -> Reply(200, """{"prepaid":{"balance":12.5},"validUntil":"2025-01-01T00:00:00+01:00"}""")
            else -> Reply(404, """{"errorCode":"404","errorText":"unbekannt"}""")
        }
    }

    private fun start() {
        setUpAppGraph(backend.url)
        inject<SystemDataStore>().apply {
            customerIdState.value = "42"
            contractIdState.value = "7"
            setAccessToken("access")
        }
        // initCaches runs off the main thread, and getOrThrow rethrows its failure so the test
        // fails with the real cause.
        runOffMain { inject<CacheInitializer>().initCaches() }.getOrThrow()
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun fillsTheCachesInTurn() {
        start()

        assertEquals("Erika", inject<CustomerRepository>().customerState.value?.firstName)
        assertEquals(listOf("7"), inject<ContractSummariesRepository>().contractSummaries.value?.map { it.id })
        assertEquals(ProductType.PRE_PAID, inject<SelectedContractRepository>().getSelectedContractFlow().value?.product?.productType)
        // The exact list pins the order of the four calls and shows that none is repeated.
        assertEquals(
            listOf("/customers/42", "/customers/42/contracts", "/customers/42/contracts/7", "/customers/42/contracts/7/balance"),
            backend.requests.map { it.path },
        )
    }

    @Test
    fun fixedLineContractGetsNoBalance() {
        productType = "FIXED"

        start()

        assertEquals(ProductType.FIXED, inject<SelectedContractRepository>().getSelectedContractFlow().value?.product?.productType)
        // With FIXED the contract is still loaded, but no path ending in /balance is requested.
        assertEquals(0, backend.requests.count { it.path.endsWith("/balance") })
    }
}
