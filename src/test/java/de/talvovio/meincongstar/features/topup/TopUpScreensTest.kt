package de.talvovio.meincongstar.features.topup

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import java.time.Duration
import java.util.Locale
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * The current app's top-up, each from the start: the dashboard's balance card opens the
 * top-up methods; a voucher raises the balance once; a direct debit of the chosen amount raises
 * it; a first bank account is checked (a wrong IBAN is refused) and stored with the first top-up;
 * the comfort top-up opens its web address. The tests share one stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
class TopUpScreensTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun theBalanceCardOpensTheTopUpMethods() {
        openTopUp("max.muster", "Winter2024!")
        awaitShown(hasText("Wie möchtest du aufladen?"))
        awaitShown(hasTestTag("top up title direct debit"))
        assertTrue(rule.shows(hasTestTag("top up title cash code")))
        assertTrue(rule.shows(hasTestTag("top up title comfort top up")))
        awaitShown(hasTestTag("prepaid balance euro"))
    }

    @Test
    fun aVoucherRaisesTheBalanceAndAUsedOneIsRefused() {
        openTopUp("max.muster", "Winter2024!")
        val raised = format(shownBalance() + 15.0)
        redeem("2345678901234")
        awaitRoute("dashboard")
        awaitShown(hasText("Cash-Code eingelöst. Dein Guthaben: $raised €"))

        pressOnDashboard("prepaid balance top up button row")
        awaitRoute("topup")
        redeem("2345678901234")
        awaitShown(hasText("Dieser Cash-Code ist ungültig oder wurde bereits eingelöst."))
        awaitRoute("topup_cash_code")
    }

    @Test
    fun aDirectDebitOfTheChosenAmountRaisesTheBalance() {
        openTopUp("max.muster", "Winter2024!")
        val raised = shownBalance() + 30.0
        press("top up title direct debit")
        awaitRoute("topup_direct_debit")
        awaitShown(hasTestTag("top up direct debit amount 30"))
        press("top up direct debit amount 30")
        press("top up direct debit continue button")
        awaitRoute("topup_confirm")
        awaitShown(hasText("30 € aufladen"))
        press("perform topup button")
        awaitRoute("dashboard")
        awaitShown(hasText("Aufladung über 30 € erfolgreich."))
        pressOnDashboard("prepaid balance top up button row")
        awaitRoute("topup")
        awaitCondition { runCatching { shownBalance() }.getOrNull() == raised }
        assertEquals(raised, shownBalance(), 0.001)
    }

    @Test
    fun aWrongIbanIsRefusedAndAValidOneIsStoredWithTheFirstTopUp() {
        openTopUp("pia.prepaid", "Fruehling2024!")
        press("top up title direct debit")
        awaitRoute("topup_add_bank_account")
        awaitShown(hasTestTag("iban input"))
        rule.onNodeWithTag("iban input").performTextInput("DE00370400440532013000")
        press("sepa terms switch")
        press("continue button")
        awaitShown(hasText("Die IBAN ist ungültig."))
        awaitRoute("topup_add_bank_account")

        rule.onNodeWithTag("iban input").performTextReplacement("DE89370400440532013000")
        press("continue button")
        awaitRoute("topup_confirm")
        awaitShown(hasText("DE89370400440532013000"))
        press("perform topup button")
        awaitRoute("dashboard")
        awaitShown(hasText("Aufladung über 15 € erfolgreich."))

        // With the account stored, the direct debit goes straight to the amounts.
        pressOnDashboard("prepaid balance top up button row")
        awaitRoute("topup")
        press("top up title direct debit")
        awaitRoute("topup_direct_debit")
    }

    @Test
    fun theComfortTopUpOpensItsWebAddress() {
        val app = openTopUp("max.muster", "Winter2024!")
        press("top up title comfort top up")
        awaitRoute("topup_comfort")
        press("top up comfort continue button")
        app.onActivity { activity ->
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(activity.getString(R.string.topup_comfort_url), opened.dataString)
        }
    }

    /** Logs in and opens the top-up from the dashboard's balance card. */
    private fun openTopUp(userName: String, password: String) = launchApp().also {
        awaitRoute("login")
        rule.logIn(userName, password)
        awaitRoute("dashboard")
        pressOnDashboard("prepaid balance top up button row")
        awaitRoute("topup")
    }

    /** Opens the cash code top-up from the top-up methods and redeems [code]. */
    private fun redeem(code: String) {
        awaitShown(hasTestTag("top up title cash code"))
        press("top up title cash code")
        awaitRoute("topup_cash_code")
        awaitShown(hasTestTag("top up cash code input"))
        rule.onNodeWithTag("top up cash code input").performTextInput(code)
        press("top up cash code redeem button")
    }

    /**
     * Scrolls the dashboard to the control tagged [tag] and presses it once its card is loaded,
     * again while more cards come in and move it away.
     */
    private fun pressOnDashboard(tag: String) = awaitCondition {
        runCatching {
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasTestTag(tag))
            rule.onNodeWithTag(tag).assertIsEnabled()
            press(tag)
        }.isSuccess
    }

    /** Presses the control that holds the node tagged [tag] (a button's or card's text), as a finger would. */
    private fun press(tag: String) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        awaitShown(hasTestTag(tag))
        val node = rule.onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().last()
        val control = generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
        rule.runOnIdle { control.config[SemanticsActions.OnClick].action!!.invoke() }
    }

    /** The credit the balance card shows (e.g. "12" and ",50 €"), once it is shown. */
    private fun shownBalance(): Double {
        awaitShown(hasTestTag("prepaid balance cent"))
        fun text(tag: String) = rule.onAllNodes(hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().last()
            .config[SemanticsProperties.Text].joinToString("") { it.text }
        return (text("prepaid balance euro") + text("prepaid balance cent")).removeSuffix(" €").replace(',', '.').toDouble()
    }

    private fun format(amount: Double) = String.format(Locale.GERMANY, "%.2f", amount)

    private fun awaitShown(matcher: SemanticsMatcher) = awaitCondition { rule.shows(matcher) }

    private fun ComposeTestRule.shows(matcher: SemanticsMatcher) =
        onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
