/*
 * Starts the backend and asks DownloadAndShowFileRepository for an information sheet path the
 * backend does not have. It checks that the call fails and that no activity is started to open a
 * file.
 */
package de.talvovio.meincongstar.core.models.download

import backend.StandInBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A product information sheet is loaded and opened as a PDF, as the checkouts ask for it. */
@RunWith(RobolectricTestRunner::class)
class DownloadAndShowFileRepositoryTest {

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun aSheetTheServerDoesNotHaveFailsAndOpensNothing() {
        val backend = StandInBackend.start()
        val application = RuntimeEnvironment.getApplication()

        // runCatching captures the failure thrown out of runBlocking, so the test asserts on it
        // instead of erroring.
        val loading = runCatching {
            runBlocking { DownloadAndShowFileRepository(application).downloadAndShow(backend + "products/none/information-sheet", "pib.pdf") }
        }

        assertTrue(loading.isFailure)
        assertNull(shadowOf(application).nextStartedActivity)
    }
}
