/*
 * Checks contract choice. A contract chosen after login and another chosen through the dashboard
 * header each become the stored contract id and the tariff the dashboard shows. In between, a
 * preset picture is chosen for the first contract, and its avatar is then read back from
 * AvatarModel. choosePresetPicture finds the picker dialog by its fragment tag and clicks its
 * first picture.
 */
package de.talvovio.meincongstar.features.contractselection

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.contracts.avatar.AvatarModel
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.dataStore
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.testing.awaitCondition
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The contract the customer chooses, from the login and again through the dashboard's
 * contract header, is the one the dashboard shows; a picture chosen for a contract stays with it.
 */
@RunWith(RobolectricTestRunner::class)
class ContractChoiceTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun theChosenContractShowsOnTheDashboardAndKeepsItsPicture() {
        launchApp().use { app ->
            awaitRoute("login")
            // This customer has several contracts, so login leads to the contract list.
            rule.logIn("erika.muster", "Sommer2024!")
            awaitRoute("contracts")

            app.tapView(rule, "Allnet Flat S")
            awaitRoute("dashboard")
            rule.onNodeWithTag("contract selection tariff", useUnmergedTree = true).assertTextEquals("Allnet Flat S")
            // The choice is stored: the data store's contract id matches the chosen tariff.
            assertEquals("2000002", dataStore().contractId)

            // The header's button leads back to the contract list.
            rule.onNodeWithTag("contract selection button", useUnmergedTree = true).tap()
            awaitRoute("contracts")
            app.tapView(rule, "Bild ändern")
            app.choosePresetPicture()
            // Avatars are observed per phone number, given here as a prefix and a number.
            val picture = inject<AvatarModel>().observeAvatar(MSISDN("0151", "11111111"))
            // Blocks on the first emitted value, and repeats until a picture is stored.
            awaitCondition { picture.toBlocking().first() != null }
            assertNotNull(picture.toBlocking().first())

            // Choosing the other contract from the same list replaces the stored id.
            app.tapView(rule, "Allnet Flat M")
            awaitRoute("dashboard")
            rule.onNodeWithTag("contract selection tariff", useUnmergedTree = true).assertTextEquals("Allnet Flat M")
            assertEquals("2000001", dataStore().contractId)
        }
    }

    /** Chooses the first of the pictures the avatar sheet offers. */
    private fun ActivityScenario<MainActivity>.choosePresetPicture() {
        // The sheet is read inside onActivity, so it is held in a variable outside the lambda.
        var sheet: DialogFragment? = null
        // Waits until the dialog's list has at least one picture, so that getChildAt(0) below
        // exists.
        awaitCondition {
            onActivity { sheet = it.supportFragmentManager.findFragmentByTag("ContractAvatarPicker") as? DialogFragment }
            (sheet?.dialog?.findViewById<RecyclerView>(de.talvovio.penny.R.id.avatar_picker_list)?.childCount ?: 0) > 0
        }
        // Clicking the first child chooses that preset.
        onActivity { sheet!!.dialog!!.findViewById<RecyclerView>(de.talvovio.penny.R.id.avatar_picker_list)!!.getChildAt(0).performClick() }
    }
}
