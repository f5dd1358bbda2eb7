/*
 * Reaches tim.wechsel's win-back screen two ways: through the background work and the dashboard
 * icon, and through a deep link started as an ACTION_VIEW intent. WorkManager runs on a
 * SynchronousExecutor, so a work runs on the calling thread once its constraints are met. Both
 * tests walk the shown activity's view tree and collect its TextView texts, idling the main looper
 * between reads. The backend is started once for the class, so the second test finishes its
 * activities and leaves the looper idle for the next one.
 */
package de.talvovio.meincongstar.features.winback

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import backend.StandInBackend
import de.talvovio.meincongstar.features.login.awaitRoute
import de.talvovio.meincongstar.features.login.launchApp
import de.talvovio.meincongstar.features.login.logIn
import de.talvovio.meincongstar.features.login.startStandInBackend
import de.talvovio.meincongstar.features.login.tap
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.followStartedActivities
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The win-back offer of a contract that ends is loaded anew in the background, and the
 * customer opens it from the dashboard.
 */
@RunWith(RobolectricTestRunner::class)
class WinBackTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun endingContractsOfferIsLoadedInTheBackgroundAndOpensFromTheDashboard() {
        val context = RuntimeEnvironment.getApplication()
        // WorkManager is initialized before the app launches, so the work the app enqueues lands
        // in this test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val scenario = launchApp()
        awaitRoute("login")
        rule.logIn("tim.wechsel", "Abschied2024!")
        awaitRoute("dashboard")

        // The contract ends: a work loads its offer anew as soon as the phone is online.
        val workManager = WorkManager.getInstance(context)
        // The work may be enqueued after the dashboard appears, so the test polls for it. single()
        // then requires exactly one work under the name.
        awaitCondition { workManager.getWorkInfosForUniqueWork("UpdateWinBackInfo").get().isNotEmpty() }
        val work = workManager.getWorkInfosForUniqueWork("UpdateWinBackInfo").get().single()
        // Clearing the record lets the single() below find the request sent by the work, not the
        // dashboard's earlier load of the same path.
        StandInBackend.clearReceivedRequests()
        // Marking the work's constraints as met lets the synchronous executor run it.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(work.id)
        awaitCondition { workManager.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.SUCCEEDED }
        val load = StandInBackend.receivedRequests().single { it.toString() == "GET customers/1000010/contracts" }
        // max-age=0 shows that the work asked for a fresh copy and not a cached one.
        assertEquals("max-age=0", load.header("Cache-Control"))

        awaitCondition { rule.onAllNodesWithTag("winback icon", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("winback icon", useUnmergedTree = true).tap()

        awaitRoute("winback")
        var texts = emptyList<String>()
        // Each round idles the main looper by 50 ms and reads the texts inside onActivity, on the
        // main thread, for up to 5 s.
        rule.waitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            scenario.onActivity { texts = it.window.decorView.texts() }
            texts.isNotEmpty()
        }
        assertTrue(texts.toString(), "Dein Vertrag für 0163\u00a05550101 endet am 31.01.2027." in texts)
    }

    @Test
    fun theWinbackLinkOpensTheOfferOfTheLinkedContract() {
        launchApp()
        awaitRoute("login")
        rule.logIn("tim.wechsel", "Abschied2024!")
        awaitRoute("dashboard")

        val link = "mobilecarrier://app?action=openView&type=winback&contractId=2000010&hotline=0800%20111222"
        RuntimeEnvironment.getApplication().startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        val opened = mutableListOf<Activity>()
        var texts = emptyList<String>()
        // The link's activities are started outside the scenario, so followStartedActivities
        // collects them each round. Texts are taken from the most recent one.
        rule.waitUntil(10_000) {
            opened += followStartedActivities()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            texts = opened.lastOrNull()?.window?.decorView?.texts().orEmpty()
            texts.isNotEmpty()
        }
        awaitRoute("winback")
        assertTrue(texts.toString(), "Dein Vertrag für 0163\u00a05550101 endet am 31.01.2027." in texts)
        // The opened activities are finished and the looper is idled, so they do not carry over
        // into the next test in the same process.
        opened.forEach { it.finish() }
        shadowOf(Looper.getMainLooper()).idle()
        // The link's activities leave Compose a frame to draw: drawn now, the next test starts idle.
        repeat(5) { rule.mainClock.advanceTimeByFrame(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /**
     * Hidden views and their whole subtree contribute nothing. Texts are collected depth-first in
     * child order, and any TextView subclass such as a Button counts.
     */
    private fun View.texts(): List<String> = when {
        !isShown -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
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
