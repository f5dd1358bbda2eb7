/*
 * Tests the observer that keeps the selected contract administrable. Each test serves a contract
 * list from a local server and fetches it through ContractSummariesRepository. The observer is
 * registered on app creation and reacts to that fetch. A single remaining active contract replaces
 * a terminated selection. With several active contracts, the stored id becomes "-1" and the auth
 * state forces a new choice.
 */
package de.talvovio.meincongstar.features.contractselection

import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.testing.LocalServer
import de.talvovio.meincongstar.testing.LocalServer.Reply
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.runOffMain
import de.talvovio.meincongstar.testing.setUpAppGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The selected contract stays one the customer can administer: when it no longer is, the only
 * administrable contract takes its place, and with several the customer has to choose again.
 */
@RunWith(RobolectricTestRunner::class)
class NonAdministrableContractObserverTest {

    /** The contracts the backend answers: id to state code (1 active, 9 terminated). */
    private var contracts = emptyList<Pair<String, Int>>()

    /**
     * Answers every request with status 200 and a JSON array built from contracts at request time.
     * For example, ("1" to 9, "2" to 1) gives two objects whose state codes are 9 and 1.
     */
    private val backend = LocalServer {
        Reply(200, contracts.joinToString(",", "[", "]") { (id, state) ->
            """{"id":"$id","product":{"id":"P$id","title":"Tarif $id"},"state":{"code":$state},"contractNumber":"V$id"}"""
        })
    }

    private lateinit var dataStore: SystemDataStore

    @Before
    fun setUp() {
        // The app graph talks to the local server for this test.
        setUpAppGraph(backend.url)
        dataStore = inject()
        dataStore.setAccessToken("token")
        dataStore.customerIdState.value = "42"
        // Contract 1 is selected before the observer starts; each test then reports it as
        // terminated.
        dataStore.contractIdState.value = "1"
        // Registered after the store is filled, so the observer starts from this selection.
        inject<NonAdministrableContractObserver>().appCreated(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = backend.close()

    private fun backendAnswers(vararg answer: Pair<String, Int>) {
        contracts = answer.toList()
        // The fetch runs off the main thread, and getOrThrow rethrows its failure in the test.
        runOffMain { inject<ContractSummariesRepository>().getContractSummaries(0) }.getOrThrow()
    }

    @Test
    fun theOnlyAdministrableContractTakesThePlaceOfATerminatedSelection() {
        // Contract 2 is the only active one, so it takes the place of the terminated 1.
        backendAnswers("1" to 9, "2" to 1)

        awaitCondition { dataStore.contractId == "2" }
        assertEquals("2", dataStore.contractId)
    }

    @Test
    fun withSeveralAdministrableContractsTheSelectionIsResetAndTheChoiceForced() {
        // With 2 and 3 both active, there is no single replacement.
        backendAnswers("1" to 9, "2" to 1, "3" to 1)

        val authState = inject<AuthRepository>().authState
        awaitCondition { authState.value == AuthNavigationEvent.ForceContractSelection }
        assertEquals(AuthNavigationEvent.ForceContractSelection, authState.value)
        // "-1" is the reset selection.
        assertEquals("-1", dataStore.contractId)
    }
}
