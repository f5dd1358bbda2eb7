package de.talvovio.meincongstar.features.contractselection

import android.app.Activity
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
    var met = false
    runFrames(rule) { onActivity { met = condition(it.window.decorView.drawn()) }; met }
}

/** Taps the first view showing (or described by) [text], through its clickable parent, as a finger does. */
fun ActivityScenario<MainActivity>.tapView(rule: ComposeTestRule, text: String) {
    val view = checkNotNull(awaitView(rule, text)) { "Nothing shows $text" }
    onActivity { tap(view) }
}

/** [awaitView] in [this] activity, e.g. one that a link started beside the launched one. */
fun Activity.awaitView(rule: ComposeTestRule, text: String): View? {
    var view: View? = null
    runFrames(rule) { view = findView(window.decorView.drawn(), text); view != null }
    return view
}

/** [tapView] in [this] activity. */
fun Activity.tapView(rule: ComposeTestRule, text: String) = tap(checkNotNull(awaitView(rule, text)) { "Nothing shows $text" })

private fun runFrames(rule: ComposeTestRule, met: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        rule.mainClock.advanceTimeByFrame()
    } while (!met() && System.currentTimeMillis() < end)
}

/** The view, drawn once (the Compose-hosted views lay out then). */
private fun View.drawn(): View = apply {
    runCatching { draw(Canvas(Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
}

private fun tap(view: View) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
}

private fun findView(view: View, text: String): View? = when {
    view.isShown && ((view is TextView && view.text.toString() == text) || view.contentDescription?.toString() == text) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), text) }
    else -> null
}
