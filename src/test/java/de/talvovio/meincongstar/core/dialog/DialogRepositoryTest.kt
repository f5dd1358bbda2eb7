/*
 * Exercises DialogRepository on a fresh app graph. The first test sets every dialog's
 * lastTimeShown six days back and activates the rating dialog, expecting its timestamp reset to 0.
 * It then hides the dialog and expects a later activation to leave a timestamp more than 89 days
 * in the future. The second test replaces the stored list and checks that loadValidDialogs returns
 * the higher priority first.
 */
package de.talvovio.meincongstar.core.dialog

import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.dialog.DialogName.AIRSHIP_APP_OBSCURED
import de.talvovio.meincongstar.core.dialog.DialogName.PLAY_STORE_RATING
import de.talvovio.meincongstar.testing.setUpAppGraph
import java.util.concurrent.TimeUnit
import obfuscated.StoreRatingPrompt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Requested dialogs wait for their turn by priority; a shown one waits out its cooldown, a hidden
 * one 90 days.
 */
@RunWith(RobolectricTestRunner::class)
class DialogRepositoryTest {

    private lateinit var repository: DialogRepository

    /**
     * single throws unless exactly one loaded dialog has this name.
     */
    private fun dialog(name: DialogName) = repository.loadValidDialogs().single { it.name == name }

    @Before
    fun setUp() {
        setUpAppGraph("http://localhost/")
        repository = inject()
    }

    @Test
    fun `a request clears an expired cooldown but not the 90 days of a hidden dialog`() {
        assertFalse(repository.isDialogActive(PLAY_STORE_RATING))
        val sixDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6)
        repository.modifyDialogs { dialogs -> dialogs.forEach { it.lastTimeShown = sixDaysAgo } }

        repository.activateDialog(StoreRatingPrompt.PlayStoreRating)
        assertTrue(repository.isDialogActive(PLAY_STORE_RATING))
        assertEquals(0L, dialog(PLAY_STORE_RATING).lastTimeShown)

        DialogRepository.hideDialogForDays(repository, PLAY_STORE_RATING)
        assertFalse(repository.isDialogActive(PLAY_STORE_RATING))
        repository.activateDialog(StoreRatingPrompt.PlayStoreRating)
        assertTrue(dialog(PLAY_STORE_RATING).isActive)
        // Here the hidden dialog's timestamp stays beyond now plus 89 days instead of being reset
        // to 0.
        assertTrue(dialog(PLAY_STORE_RATING).lastTimeShown > System.currentTimeMillis() + TimeUnit.DAYS.toMillis(89))
    }

    @Test
    fun `the stored dialogs are ordered by priority`() {
        repository.modifyDialogs { dialogs ->
            dialogs.clear()
            dialogs += DialogPriority(PLAY_STORE_RATING, priority = 2)
            dialogs += DialogPriority(AIRSHIP_APP_OBSCURED, priority = 8)
        }
        // Priority 8 comes before 2, even though it was added second.
        assertEquals(listOf(AIRSHIP_APP_OBSCURED, PLAY_STORE_RATING), repository.loadValidDialogs().map { it.name })
    }
}
