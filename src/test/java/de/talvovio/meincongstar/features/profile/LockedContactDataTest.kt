package de.talvovio.meincongstar.features.profile

import android.content.Intent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import backend.StandInBackend
import com.google.gson.JsonParser
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.recordStartedIntents
import java.io.File
import obfuscated.Config
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A customer whose contact data cannot be changed in the app and whose mail is invalid: the
 * profile's hint sends her to the contact page.
 */
@RunWith(RobolectricTestRunner::class)
class LockedContactDataTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun theHintsContactButtonOpensTheContactPage() {
        launchApp()
        awaitRoute("login")
        rule.logIn("max.muster", "Winter2024!")
        awaitRoute("dashboard")
        rule.onNodeWithText("Profil").tap()
        awaitRoute("profile")
        // Tag and text are matched together in the unmerged tree, so the title node itself must
        // carry both.
        val hint = hasTestTag("hint title") and hasText("Deine E-Mail-Adresse ist ungültig")
        awaitCondition { rule.onAllNodes(hint, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

        val started = recordStartedIntents()
        rule.onNodeWithText("Kontakt aufnehmen").performScrollTo().tap()
        awaitCondition { started.any { it.action == Intent.ACTION_VIEW } }
        // The page string doubles as the assertion message, so a failure prints the address
        // actually opened.
        val page = started.first { it.action == Intent.ACTION_VIEW }.dataString!!
        assertTrue(page, page.startsWith("https://example.com/kontakt"))
    }

    companion object {
        /** The seed with max.muster's contact data locked and his mail found invalid. */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // The seed is read and changed in memory only; the seed file on disk is left as it is.
            val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject
            // first throws if no customer with that user name is in the seed. The two properties
            // are added to, or replace, that customer's fields.
            seed.getAsJsonArray("customers").map { it.asJsonObject }.first { it["userName"].asString == "max.muster" }.apply {
                addProperty("contactDataLocked", true)
                addProperty("mailVerificationState", "INVALID_MAIL")
            }
            // The backend is started from a file, so the edited seed is written to a temporary
            // file that is deleted when the JVM exits.
            val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
            // The address that start returns becomes the app's API base URL through a system
            // property. It is set in @BeforeClass, before any test launches the app.
            System.setProperty(Config.API_BASE_URL, StandInBackend.start(file))
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }
}
