package de.talvovio.meincongstar.features.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.features.contractselection.awaitView
import de.talvovio.meincongstar.features.contractselection.tapView
import de.talvovio.meincongstar.core.ui.dialogs.update.AppUpdateStorage
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.dataStore
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.visibleRoutes
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.followStartedActivities
import de.talvovio.meincongstar.testing.outsideIntents
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.RuntimeEnvironment

/**
 * A link the phone hands the app (a web page's or another app's): the main activity passes it to
 * DeepLinkActivity, which opens the screen its `action=openView` names, or reports an unknown
 * action to the main activity as unsupported. A link of one contract has that contract chosen
 * first, then opens its screen for it.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val application = RuntimeEnvironment.getApplication()

    private fun openLink(link: String) {
        application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        followStartedActivities()
    }

    @Test
    fun anOpenViewLinkOpensItsScreenAndAnUnknownActionIsReportedUnsupported() {
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")

        // An action the app does not know: the main activity is told the link is not supported.
        application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mobilecarrier://app?action=sendLetter&type=privacy")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val opened = mutableListOf<Activity>()
        awaitCondition { opened += followStartedActivities(); ShadowToast.getTextOfLatestToast() != null }
        assertTrue(opened.last() is MainActivity)
        // The dashboard is open already: the message shows all the same.
        assertEquals("Dieser Link kann in der App nicht geöffnet werden.", ShadowToast.getTextOfLatestToast())
        // A screen or custom action the app does not know is reported the same way.
        for (link in listOf("mobilecarrier://app?action=openView&type=nosuchscreen", "mobilecarrier://app?action=customaction&type=nosuchaction")) {
            ShadowToast.reset()
            application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            awaitCondition { followStartedActivities(); ShadowToast.getTextOfLatestToast() != null }
            assertEquals("Dieser Link kann in der App nicht geöffnet werden.", ShadowToast.getTextOfLatestToast())
        }

        openLink("mobilecarrier://app?action=openView&type=privacy")
        awaitRoute("privacy")

        // His prepaid card's top-up: the link's routing screen hands over to the top-up.
        openLink("mobilecarrier://app?action=openView&type=topup")
        awaitRoute("topup")
    }

    @Test
    fun eachLinkTypeOpensItsScreenInItsTabForTheLinkedContract() {
        logInAndChoose("Allnet Flat M")

        // type of the link: the tab (stack) and the screen it opens; the link names the chosen
        // contract (2000001), so no contract choice comes between. No two rows in a row open the
        // same screen.
        listOf(
            // on the dashboard
            Triple("invoices", "dashboard", "bills"),
            Triple("overview", "dashboard", "dashboard"),
            Triple("datapass", "dashboard", "data_passes"),
            Triple("recommend_talvovio", "dashboard", "recommendation"),
            Triple("service", "dashboard", "service"),
            Triple("preferences", "dashboard", "settings"),
            Triple("activate_sim", "dashboard", "activate_sim_card"),
            // the login's own paths
            Triple("reset_password", "dashboard", "reset_password_step_1"),
            Triple("activate_sim_without_login", "dashboard", "activate_sim_card"),
            // in the profile tab
            Triple("mydata", "profile", "profile"),
            // in the contract tab
            Triple("options", "contract", "options"),
            Triple("productchange", "contract", "product_change"),
            // in the profile tab, with the result of a PayPal authorisation
            Triple("paypal_changed", "profile", "profile"),
        ).forEach { (type, tab, route) ->
            openLink("mobilecarrier://app?action=openView&type=$type&contractId=2000001")
            awaitRoute(route)
            assertEquals(type, tab, inject<NavController>().currentStackKey)
        }

        // The contract's prolongation and device purchase pages open in the browser, signed in.
        listOf("prolong_contract" to "vertrag/verlaengern", "device_purchase" to "geraete").forEach { (type, page) ->
            outsideIntents.clear()
            openLink("mobilecarrier://app?action=openView&type=$type&contractId=2000001")
            awaitCondition { followStartedActivities(); outsideIntents.isNotEmpty() }
            val token = StandInBackend.webTokensIssued().last()
            assertTrue(token.redirectUrl, token.redirectUrl.startsWith("https://www.mobilecarrier.example/$page?vertrag=V-2000001"))
            assertEquals("/webtokens/${token.token}", outsideIntents.single().data?.path)
        }
    }

    @Test
    fun aLinkForTheOtherContractOpensItsTariffChangeAfterTheContractChoice() {
        logInAndChoose("Allnet Flat M")

        val earlier = StandInBackend.receivedRequests().size
        application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mobilecarrier://app?action=openView&type=productchange&contractId=2000002")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        val opened = mutableListOf<Activity>()
        awaitCondition { opened += followStartedActivities(); visibleRoutes().lastOrNull() == "contracts" }
        val contractChoice = opened.last { it is MainActivity }
        assertNotNull(contractChoice.awaitView(rule, "Der markierte Vertrag passt zu deinem Link."))
        contractChoice.tapView(rule, "Allnet Flat S")
        awaitRoute("product_change")
        assertEquals("2000002", dataStore().contractId)
        // The tariffs asked for are those of the linked contract, and only those.
        val productChange = { StandInBackend.receivedRequests().drop(earlier).map { it.path }.filter { "/product-change/products" in it } }
        awaitCondition { productChange().isNotEmpty() }
        assertEquals(listOf("customers/1000001/contracts/2000002/product-change/products"), productChange().distinct())
    }

    /** erika.muster logs in and chooses one of her two contracts. */
    private fun logInAndChoose(contract: String) {
        val app = launchApp()
        awaitRoute("login")
        rule.logIn("erika.muster", "Sommer2024!")
        awaitRoute("contracts")
        app.tapView(rule, contract)
        awaitRoute("dashboard")
    }

    @Test
    fun anUnknownLinkWhileTheStoreOffersAnUpdateStartsTheUpdateAndKeepsTheLink() {
        // The store has a newer version (the Play In-App Updates stand-in's setting).
        System.setProperty("appupdate.available", "true")
        try {
            launchApp()
            awaitRoute("login")
            rule.logIn("max.muster", "Winter2024!")
            awaitRoute("dashboard")

            val link = "mobilecarrier://app?action=sendLetter&type=privacy"
            outsideIntents.clear()
            application.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            // The store's update screen instead of the message that the link is not supported;
            // the link is kept for the start after the update (on the update check's thread,
            // just after the store is started).
            awaitCondition { followStartedActivities(); outsideIntents.isNotEmpty() && inject<AppUpdateStorage>().pendingDeepLink.value != null }
            assertEquals("market://details?id=${application.packageName}", outsideIntents.single().dataString)
            assertEquals(link, inject<AppUpdateStorage>().pendingDeepLink.value?.uri)
        } finally {
            System.clearProperty("appupdate.available")
        }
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
