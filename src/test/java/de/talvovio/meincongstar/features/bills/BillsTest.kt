package de.talvovio.meincongstar.features.bills

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import backend.StandInBackend
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.recordStartedIntents
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The bills list, opened from the dashboard's bills card, shows the seeded invoices and
 * statement by month (a document of a type the app does not know is left out); tapping an invoice
 * saves the PDF the stand-in serves and hands it to a viewer.
 */
@RunWith(RobolectricTestRunner::class)
class BillsTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun billsListShowsTheSeededBillsAndAnInvoiceOpensAsPdfInAViewer() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat M")
        awaitRoute("dashboard")
        awaitCondition { rule.onAllNodesWithText("Letzte Rechnung").isNotEmpty() }
        rule.onNodeWithText("Letzte Rechnung").tap()
        awaitRoute("bills")

        awaitCondition { rule.onAllNodesWithTag("bills_view_row_item_download_btn 2024-10 0").fetchSemanticsNodes().isNotEmpty() }
        // November: invoice and itemised statement in one row; October: the invoice alone; the
        // payment reminder (a type the app does not know) makes no row.
        rule.onNodeWithTag("bills_view_row_item_evn_btn 2024-11 0").assertExists()
        rule.onNodeWithTag("bills_view_row_item_download_btn 2024-11 0").assertExists()
        assertEquals(0, rule.onAllNodesWithTag("bills_view_row_item_evn_btn 2024-10 0").fetchSemanticsNodes().size)
        assertEquals(0, rule.onAllNodesWithTag("bills_view_row_item_download_btn 2024-11 1").fetchSemanticsNodes().size)

        // What the app hands to the phone: the viewer intent, as the test runner's intent monitor sees it.
        val started = recordStartedIntents()
        rule.onNodeWithTag("bills_view_row_item_download_btn 2024-11 0").tap()
        awaitCondition { started.any { it.action == Intent.ACTION_VIEW } }
        val viewer = started.single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/pdf", viewer.type)
        assertTrue(viewer.data.toString().endsWith("Rechnung%20November%202024.pdf"))
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "bills/Rechnung November 2024.pdf")
        assertTrue(viewer!!.data.toString().endsWith("Rechnung%20November%202024.pdf"))
        val pdf = file.readText()
        assertTrue(pdf.startsWith("%PDF-1.4"))
        assertTrue(pdf.contains("R2411-100001") && pdf.contains("Betrag 39,98 EUR"))
    }

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.isNotEmpty() =
        fetchSemanticsNodes().isNotEmpty()

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithText(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text))


    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
