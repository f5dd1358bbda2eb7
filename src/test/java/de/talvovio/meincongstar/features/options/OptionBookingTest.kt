/*
 * Drives the Compose options screens. openOptions logs a user in, chooses a contract when one is
 * given and opens one option group's tab, storing the scenario in app for tapView and awaitView.
 * Options are found by their test tags in the unmerged tree. The StandInBackend runs once for the
 * whole class, so its recorded requests are cleared before the no-order check. The local
 * awaitCondition gives up silently after 30 seconds, which is why awaitTag asserts afterwards.
 */
package de.talvovio.meincongstar.features.options

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.contractselection.awaitView
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Booking an option from the contract tab's options: its checkout orders it once both legal
 * boxes are ticked and it is listed as booked; its details cancel it and it can be booked again.
 * A prepaid balance too small for the option is refused with the backend's reason.
 */
@RunWith(RobolectricTestRunner::class)
class OptionBookingTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * openOptions sets this, and reading it before that throws.
     */
    private lateinit var app: ActivityScenario<MainActivity>

    @Test
    fun aBookedOptionIsListedAsBookedAndCancellingMakesItBookableAgain() {
        openOptions("erika.muster", "Sommer2024!", contract = "Allnet Flat M", group = "SMS")
        // useUnmergedTree finds the tagged node even when its semantics are merged into a
        // clickable ancestor.
        rule.onNodeWithTag("available option of type SMS named 'SMS Flat'", useUnmergedTree = true).tap()
        awaitRoute("option_order_checkout")
        assertNotNull(app.awaitView(rule, "Gesamtpreis: 1,99 €"))

        // Without the legal boxes nothing is ordered.
        StandInBackend.clearReceivedRequests()
        app.tapView(rule, "Kostenpflichtig bestellen")
        assertNotNull(app.awaitView(rule, "Bitte bestätige, um zu bestellen."))
        // While the boxes are unticked, the prompt appears and no POST to an options path reaches
        // the backend.
        assertFalse(StandInBackend.receivedRequests().any { it.method == "POST" && it.path.endsWith("/options") })
        app.tapView(rule, "Ich akzeptiere die AGB und die Datenschutzhinweise.")
        app.tapView(rule, "Ich habe die Widerrufsbelehrung gelesen.")
        app.tapView(rule, "Kostenpflichtig bestellen")

        // After ordering, the options screen shows SMS Flat as booked and the SMS group has
        // nothing left to book.
        awaitRoute("options")
        awaitTag("booked option of type SMS named 'SMS Flat'")
        assertTrue(shows("no bookable options for category SMS"))

        rule.onNodeWithTag("booked option of type SMS named 'SMS Flat'", useUnmergedTree = true).tap()
        awaitRoute("booked_option_details")
        assertNotNull(app.awaitView(rule, "Die Option ist aktiv."))
        app.tapView(rule, "Option kündigen")
        // Cancelling first asks for confirmation by the option's name; OK confirms it.
        awaitCondition { rule.onAllNodesWithText("Möchtest du die Option SMS Flat wirklich kündigen?").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("OK").tap()

        awaitRoute("options")
        awaitTag("available option of type SMS named 'SMS Flat'")
        assertTrue(shows("no booked options for category SMS"))
        // The cancellation reaches the backend as a DELETE under contract 2000001's options.
        assertTrue(StandInBackend.receivedRequests().any { it.method == "DELETE" && it.path.contains("contracts/2000001/options/") })
    }

    @Test
    fun anOptionAboveThePrepaidBalanceIsRefusedWithTheReason() {
        // With no contract name, this user is not taken through the contract choice, and the data
        // group's tab is opened.
        openOptions("max.muster", "Winter2024!", contract = null, group = "DATEN")
        rule.onNodeWithTag("available option of type DATEN named 'Datenpass 15 GB'", useUnmergedTree = true).tap()
        awaitRoute("option_order_checkout")
        assertNotNull(app.awaitView(rule, "Der Preis der Option wird von deinem Guthaben abgebucht."))
        app.tapView(rule, "Ich akzeptiere die AGB und die Datenschutzhinweise.")
        app.tapView(rule, "Ich habe die Widerrufsbelehrung gelesen.")
        app.tapView(rule, "Kostenpflichtig bestellen")

        awaitCondition { rule.onAllNodesWithText("Dein Guthaben reicht für diese Option nicht aus.").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Dein Guthaben reicht für diese Option nicht aus.").assertExists()
        // Cancelling the error leaves the checkout; the option is still bookable.
        rule.onNodeWithText("Abbrechen").tap()
        // Back on the options screen, the data pass is still offered as available.
        awaitRoute("options")
        awaitTag("available option of type DATEN named 'Datenpass 15 GB'")
    }

    /** Logs [user] in, chooses [contract] (if there are several) and opens the options' [group] tab. */
    private fun openOptions(user: String, password: String, contract: String?, group: String) {
        app = launchApp()
        awaitRoute("login")
        rule.logIn(user, password)
        // Only callers that pass a contract expect the contract list; for all others the login
        // must lead straight to the dashboard.
        if (contract != null) {
            awaitRoute("contracts")
            app.tapView(rule, contract)
        }
        awaitRoute("dashboard")
        rule.onNodeWithText("Vertrag").tap()
        awaitRoute("contract")
        awaitCondition { rule.onAllNodesWithText("Optionen verwalten").fetchSemanticsNodes().isNotEmpty() }
        // The entry is awaited first and then scrolled into view, because it may lie outside the
        // visible part of the contract screen.
        rule.onNodeWithText("Optionen verwalten").performScrollTo().tap()
        awaitRoute("options")
        awaitCondition { shows("tab for category '$group'") }
        rule.onNodeWithTag("tab for category '$group'").tap()
    }

    /**
     * True when at least one node, merged or not, carries the tag.
     */
    private fun shows(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun awaitTag(tag: String) {
        awaitCondition { shows(tag) }
        assertTrue("\"$tag\" is not shown", shows(tag))
    }

    /** Waits, drawing frames, until [condition] holds (a loaded machine is slow). */
    private fun awaitCondition(condition: () -> Boolean) {
        // Polls for up to 30 seconds. Each round lets Compose settle with waitForIdle and then
        // sleeps 10 ms; on timeout the method returns without failing.
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            rule.waitForIdle()
            Thread.sleep(10)
        }
    }

    companion object {
        /**
         * One backend serves every test in the class and is shut down after the last one.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
