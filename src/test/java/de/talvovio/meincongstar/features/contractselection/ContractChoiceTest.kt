package de.talvovio.meincongstar.features.contractselection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * J15: the contract the customer chooses, from the login and again through the dashboard's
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
            rule.logIn("erika.muster", "Sommer2024!")
            awaitRoute("contracts")

            app.tapView("Allnet Flat S")
            awaitRoute("dashboard")
            rule.onNodeWithTag("contract selection tariff", useUnmergedTree = true).assertTextEquals("Allnet Flat S")
            assertEquals("2000002", dataStore().contractId)

            rule.onNodeWithTag("contract selection button", useUnmergedTree = true).tap()
            awaitRoute("contracts")
            app.tapView("Bild ändern")
            app.choosePresetPicture()
            val picture = inject<AvatarModel>().observeAvatar(MSISDN("0151", "11111111"))
            awaitCondition { picture.toBlocking().first() != null }
            assertNotNull(picture.toBlocking().first())

            app.tapView("Allnet Flat M")
            awaitRoute("dashboard")
            rule.onNodeWithTag("contract selection tariff", useUnmergedTree = true).assertTextEquals("Allnet Flat M")
            assertEquals("2000001", dataStore().contractId)
        }
    }

    /** Taps the first view showing (or described by) [text], through its clickable parent, as a finger does. */
    private fun ActivityScenario<MainActivity>.tapView(text: String) {
        val end = System.currentTimeMillis() + 10_000
        var found = false
        while (!found && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            rule.waitForIdle()
            onActivity {
                // A frame is drawn, as the phone does: the Compose-hosted list lays out its rows then
                // (a frame stops early where Robolectric's bitmaps can't hold a vector image).
                val root = it.window.decorView
                runCatching { root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
                found = find(root, text) != null
            }
        }
        onActivity { activity ->
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            val view = checkNotNull(find(activity.window.decorView, text)) { "Nothing shows $text" }
            generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        }
    }

    /** Chooses the first of the pictures the avatar sheet offers. */
    private fun ActivityScenario<MainActivity>.choosePresetPicture() {
        var sheet: DialogFragment? = null
        awaitCondition {
            onActivity { sheet = it.supportFragmentManager.findFragmentByTag("ContractAvatarPicker") as? DialogFragment }
            (sheet?.dialog?.findViewById<RecyclerView>(de.talvovio.penny.R.id.avatar_picker_list)?.childCount ?: 0) > 0
        }
        onActivity { sheet!!.dialog!!.findViewById<RecyclerView>(de.talvovio.penny.R.id.avatar_picker_list)!!.getChildAt(0).performClick() }
    }

    private fun find(view: View, text: String): View? = when {
        view.isShown && ((view is TextView && view.text.toString() == text) || view.contentDescription?.toString() == text) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
