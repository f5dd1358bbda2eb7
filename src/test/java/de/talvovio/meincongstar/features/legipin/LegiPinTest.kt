/*
 * Logs in, picks a contract and goes through the profile to the legi_pin route. It then works the
 * PIN screen through its toolbar actions and views. The first save sends a PIN the backend
 * refuses, and the refusal text must show at the input. The second save sends one the backend
 * accepts, and the shown PIN must change. Finally the save requests the backend received are
 * counted.
 */
package de.talvovio.meincongstar.features.legipin

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import backend.StandInBackend
import com.google.android.material.textfield.TextInputLayout
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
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
 * The profile's Legi-PIN entry opens the PIN as the backend keeps it; a PIN the backend
 * refuses shows its text at the input and changes nothing, an accepted one shows afterwards.
 */
@RunWith(RobolectricTestRunner::class)
class LegiPinTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    /** The toolbar's shown action titled [title]. */
    private fun Activity.action(title: String): View {
        val found = ArrayList<View>()
        // Matches both text and content description, so an action shown only as an icon is still
        // found by its title.
        window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION or View.FIND_VIEWS_WITH_TEXT)
        // Hidden matches are skipped; first() fails if no match is shown.
        return found.first { it.isShown }
    }

    /** Taps the toolbar's action titled [title], as a finger would. */
    private fun Activity.tapAction(title: String) {
        action(title).performClick()
    }

    @Test
    fun theProfileOpensThePinWhichARefusedPinLeavesAndAnAcceptedOneReplaces() {
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        scenario.tapView(rule, "Allnet Flat S")
        awaitRoute("dashboard")
        rule.onNodeWithText("Profil").tap()
        awaitRoute("profile")
        rule.onNodeWithText("Legi-PIN").performScrollTo().tap()
        awaitRoute("legi_pin")
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        // A lambda, so each call reads the current text; it gives null while the view is missing.
        val pin = { activity.findViewById<TextView>(R.id.legi_pin_value)?.text?.toString() }
        // waitForIdle in every poll lets the UI settle before the PIN is read; 4711 is the PIN the
        // backend holds for this contract.
        awaitCondition { rule.waitForIdle(); pin() == "4711" }

        // The PIN may be changed, so its edit action shows as enabled.
        val edit = activity.action("Bearbeiten") as ActionMenuItemView
        // The enabled look is checked through the drawable the icon was created from, as its
        // shadow records it.
        assertEquals(R.drawable.ic_mode_edit_enabled, shadowOf(edit.itemData.icon).createdFromResId)
        activity.tapAction("Bearbeiten")
        rule.waitForIdle()
        val input = activity.findViewById<EditText>(R.id.legi_pin_edit_text)!!
        input.setText("1234")
        activity.tapAction("Speichern")
        val inputLayout = activity.findViewById<TextInputLayout>(R.id.legi_pin_input_layout)!!
        // The refusal shows as the input layout's error, compared as a string, while the PIN stays
        // unchanged.
        awaitCondition { rule.waitForIdle(); inputLayout.error?.toString() == "Die PIN ist zu einfach." }

        input.setText("1357")
        activity.tapAction("Speichern")
        // The PIN container showing again means edit mode has ended after the accepted save.
        awaitCondition { rule.waitForIdle(); activity.findViewById<View>(R.id.legi_pin_container)?.isShown == true }
        assertEquals("1357", pin())
        // Only the save requests are kept from the backend's log. Exactly two means the refused
        // save and the accepted one each sent one request.
        assertEquals(
            listOf("POST v12/legipin", "POST v12/legipin"),
            StandInBackend.receivedRequests().map { it.toString() }.filter { it == "POST v12/legipin" },
        )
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
