package de.talvovio.meincongstar.features.activatesim

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import backend.StandInBackend
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.contractselection.awaitFrames
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A SIM card bought at a point of sale, from the login screen's link: its number and PUK lead
 * to the choice whether to take the old number along, which continues in the web, each choice on
 * its own page.
 */
@RunWith(RobolectricTestRunner::class)
class ActivatePosSimTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var activity: MainActivity

    @Test
    fun aShopCardOffersTakingTheNumberAlongAndOpensTheNumberPortingPage() {
        openShopCardChoice()
        activity.findViewById<Button>(R.id.add_pos_sim_card_mnp_button)!!.performClick()

        // The shop's page for this card, as the stand-in's check answered it.
        assertEquals("https://shop.example.org/mnp?product=PREPAID_S&msisdn=01768888888", openedPage())
        awaitRoute("login")
    }

    @Test
    fun aShopCardWithANewNumberOpensTheShopsPageForIt() {
        openShopCardChoice()
        activity.findViewById<Button>(R.id.add_pos_sim_card_button)!!.performClick()

        assertEquals("https://shop.example.org/neue-rufnummer?product=PREPAID_S&msisdn=01768888888", openedPage())
        awaitRoute("login")
    }

    /** Opens the shop card's choice from the login screen's link with the seeded card. */
    private fun openShopCardChoice() {
        val app = launchApp().onActivity { activity = it }
        awaitRoute("login")
        rule.onNodeWithTag("login menu").tap()
        rule.onNodeWithText(activity.getString(R.string.login_dropdown_activate_prepaid_card)).tap()
        awaitRoute("activate_sim_card")
        app.awaitFrames(rule) { it.findViewById<View>(R.id.add_sim_msisdn) != null }
        activity.findViewById<EditText>(R.id.add_sim_msisdn)!!.setText("01768888888")
        activity.findViewById<EditText>(R.id.add_sim_puk)!!.setText("24681357")
        activity.findViewById<Button>(R.id.add_sim_submit)!!.performClick()

        awaitRoute("activate_pos_sim_card")
        app.awaitFrames(rule) { it.findViewById<TextView>(R.id.add_pos_sim_card_msisdn)?.text?.toString() == "0176 8888888" }
    }

    /** The web address the app opened in the browser. */
    private fun openedPage(): String? {
        var opened: Intent? = null
        awaitCondition { opened = shadowOf(activity).nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        return opened!!.dataString
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
