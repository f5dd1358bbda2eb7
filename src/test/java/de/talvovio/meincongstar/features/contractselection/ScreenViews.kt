package de.talvovio.meincongstar.features.contractselection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import de.talvovio.meincongstar.core.ui.MainActivity
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * Waits, drawing frames as the phone does (the Compose-hosted views lay out then; a frame stops
 * early where Robolectric's bitmaps can't hold a vector image), until a view shows [text]; that view
 * or null after ten seconds.
 */
fun ActivityScenario<MainActivity>.awaitView(rule: ComposeTestRule, text: String): View? {
    var found: View? = null
    awaitFrames(rule) { root -> findView(root, text).also { found = it } != null }
    return found
}

/** Runs the app frame by frame (a spinner never lets Compose fall idle) for up to ten seconds until [condition] holds. */
fun ActivityScenario<MainActivity>.awaitFrames(rule: ComposeTestRule, condition: (root: View) -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    var met = false
    while (!met && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        rule.mainClock.advanceTimeByFrame()
        onActivity {
            val root = it.window.decorView
            runCatching { root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
            met = condition(root)
        }
    }
}

/** Taps the first view showing (or described by) [text], through its clickable parent, as a finger does. */
fun ActivityScenario<MainActivity>.tapView(rule: ComposeTestRule, text: String) {
    val view = checkNotNull(awaitView(rule, text)) { "Nothing shows $text" }
    onActivity {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
    }
}

private fun findView(view: View, text: String): View? = when {
    view.isShown && ((view is TextView && view.text.toString() == text) || view.contentDescription?.toString() == text) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), text) }
    else -> null
}
