package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The tariff selection's rule on the kinds of tariffs: a prepaid contract that can change to
 * prepaid and postpaid tariffs gets a tab per kind (postpaid first), opens on the prepaid tab with
 * only the prepaid tariffs and shows only the postpaid ones on the other tab.
 */
@RunWith(RobolectricTestRunner::class)
class ProductChangeSelectionTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aTabPerKindOfTariffShowsOnlyTheTariffsOfThatKind() {
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        rule.onNodeWithText("Vertrag").tap()
        awaitRoute("contract")
        rule.onNodeWithText("Tarif wechseln").performScrollTo().tap()
        awaitRoute("product_change")

        // The prepaid tab (the second) is selected first and shows the prepaid tariff alone.
        awaitCondition { shows("Prepaid S") }
        assertTrue(rule.onAllNodesWithTag("tab selection title 1 true", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty())
        assertFalse(shows("Allnet Flat S"))

        rule.onNodeWithText("Laufzeit").tap()
        awaitCondition { shows("Allnet Flat S") }
        assertFalse(shows("Prepaid S"))
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
