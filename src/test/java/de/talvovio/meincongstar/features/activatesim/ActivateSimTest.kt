package de.talvovio.meincongstar.features.activatesim

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.contractselection.awaitFrames
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.dataStore
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.features.login.visibleRoutes
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.penny.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import java.time.Duration
import obfuscated.ImageAnalysisProvider
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * A new prepaid SIM card activated from the login screen's link, its number and PUK typed in
 * or scanned off the activation card.
 */
@RunWith(RobolectricTestRunner::class)
class ActivateSimTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var activity: MainActivity

    private fun submit(msisdn: String, puk: String) {
        activity.findViewById<EditText>(R.id.add_sim_msisdn)!!.setText(msisdn)
        activity.findViewById<EditText>(R.id.add_sim_puk)!!.setText(puk)
        activity.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
    }

    @Test
    fun aWrongPukIsRefusedAtTheFormAndTheRightOneAsksForTheLoginWithTheCardsNumber() {
        val app = launchApp().onActivity { activity = it }
        awaitRoute("login")
        rule.onNodeWithTag("login menu").tap()
        rule.onNodeWithText(activity.getString(R.string.login_dropdown_activate_prepaid_card)).tap()
        awaitRoute("activate_sim_card")
        // The form is a view inside the Compose screen: it is there once frames are drawn.
        app.awaitFrames(rule) { it.findViewById<View>(R.id.add_sim_msisdn) != null }

        // The card of max.muster's contract.
        submit("01603333333", "87654321")
        val error = activity.findViewById<TextView>(R.id.add_sim_error)!!
        app.awaitFrames(rule) { error.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.add_sim_card_validation_error), error.text.toString())
        // Without login the card is checked on the public path.
        assertEquals("sim/validate", StandInBackend.receivedRequests().last { it.path.endsWith("sim/validate") }.path)

        submit("01603333333", "55667788")
        val dialog = activity.getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_message)
        awaitCondition { rule.onAllNodesWithText(dialog).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(activity.getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_positive_btn)).tap()
        awaitRoute("login")
        assertEquals("01603333333", dataStore().getUserName())
    }

    @Test
    fun aScannedNewCardFillsTheFormAndGoesOnAsAShopCard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val app = openActivationWithCamera()
        activity.findViewById<Button>(R.id.add_sim_scan)!!.performClick()
        awaitRoute("scan_sim_card")
        try {
            ImageAnalysisProvider.cardInFront = "Deine Mobilfunk-Rufnummer\n0176 9999999\nPUK\n12345678"
            // The card is read over several frames for five seconds before the values are taken.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
            awaitRoute("activate_sim_card")
        } finally {
            ImageAnalysisProvider.cardInFront = null
        }
        val msisdn = activity.findViewById<EditText>(R.id.add_sim_msisdn)!!
        app.awaitFrames(rule) { msisdn.text.isNotEmpty() }
        assertEquals("01769999999", msisdn.text.toString())
        assertEquals("12345678", activity.findViewById<EditText>(R.id.add_sim_puk)!!.text.toString())

        activity.findViewById<Button>(R.id.add_sim_submit)!!.performClick()
        // A new card of no account is taken on as a shop card: taking the old number along is offered.
        awaitRoute("activate_pos_sim_card")
        app.awaitFrames(rule) { it.findViewById<TextView>(R.id.add_pos_sim_card_msisdn)?.text?.toString() == "0176 9999999" }
    }

    @Test
    fun theCameraRefusedOrItsQuestionCancelledOpensNoScannerAndIsAskedAgain() {
        val application = RuntimeEnvironment.getApplication()
        val app = openActivationWithCamera()
        val scan = activity.findViewById<Button>(R.id.add_sim_scan)!!
        scan.performClick()
        val question = phoneQuestion()
        // A second request while the phone still asks is cancelled (answered with no permissions).
        scan.performClick()
        answer(question, PackageManager.PERMISSION_DENIED)
        app.awaitFrames(rule) { true }
        assertEquals("activate_sim_card", visibleRoutes().last())

        // The phone asks again, and allowed the scanner opens.
        scan.performClick()
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        answer(phoneQuestion(), PackageManager.PERMISSION_GRANTED)
        awaitRoute("scan_sim_card")
    }

    /** On a phone with a camera, the login menu's card activation, until it offers the scan. */
    private fun openActivationWithCamera(): ActivityScenario<MainActivity> {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val app = launchApp().onActivity { activity = it }
        awaitRoute("login")
        rule.onNodeWithTag("login menu").tap()
        rule.onNodeWithText(activity.getString(R.string.login_dropdown_activate_prepaid_card)).tap()
        awaitRoute("activate_sim_card")
        app.awaitFrames(rule) { it.findViewById<View>(R.id.add_sim_scan)?.visibility == View.VISIBLE }
        return app
    }

    /** The phone's question for a permission, which the app started (the system's permission screen). */
    private fun phoneQuestion(): Intent {
        shadowOf(Looper.getMainLooper()).idle()
        return generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .last { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
    }

    private fun answer(question: Intent, result: Int) {
        val names = question.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result })
        shadowOf(activity).receiveResult(question, Activity.RESULT_OK, answer)
        shadowOf(Looper.getMainLooper()).idle()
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
