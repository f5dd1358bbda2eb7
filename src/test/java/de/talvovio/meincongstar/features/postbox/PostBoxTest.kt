package de.talvovio.meincongstar.features.postbox

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.core.content.FileProvider
import backend.StandInBackend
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
 * A customer without contracts reaches the postbox from the no-contracts info; it lists the
 * seeded message, which opens with its text, and its attachment is saved as the PDF the stand-in
 * serves and handed to a viewer.
 */
@RunWith(RobolectricTestRunner::class)
class PostBoxTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aMessageAndItsAttachmentOpenWithoutAChosenContract() {
        forgetFileProviderRoots()
        launchApp()
        awaitRoute("login")
        rule.logIn("paul.post", "Postfach2024!")
        awaitRoute("postbox_not_contracts_info_screen")
        rule.onNodeWithTag("no contracts view postbox button", useUnmergedTree = true).tap()
        awaitRoute("postbox_list")

        awaitCondition { rule.onAllNodes(hasText("Ihr Vertrag wurde beendet")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("12.11.2024").assertExists()
        rule.onNodeWithText("Ihr Vertrag wurde beendet").tap()
        awaitRoute("postbox_detail")
        awaitCondition { rule.onAllNodes(hasText("Schlussrechnung.pdf")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Die Schlussrechnung finden Sie im Anhang.", substring = true).assertExists()

        val started = recordStartedIntents()
        rule.onNodeWithTag("attachment card 0").tap()
        awaitCondition { started.any { it.action == Intent.ACTION_VIEW } }
        val viewer = started.single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/pdf", viewer.type)
        val pdf = File(RuntimeEnvironment.getApplication().cacheDir, "bills/Schlussrechnung.pdf").readText()
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("Schlussrechnung.pdf - "))
    }

    /**
     * FileProvider keeps the folders it shares, per authority, for the process; each test here
     * has a new app with another cache folder, so an earlier test's folders are forgotten.
     */
    private fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() = startStandInBackend()

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
