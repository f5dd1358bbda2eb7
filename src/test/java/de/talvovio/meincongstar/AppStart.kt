package de.talvovio.meincongstar

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.PointF
import android.hardware.biometrics.BiometricPrompt
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.core.content.ContextCompat
import backend.StandInBackend
import com.urbanairship.UAirship
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.injection.inject
import de.talvovio.meincongstar.features.widget.DataConsumptionWidgetConfigActivity
import de.talvovio.meincongstar.features.widget.DataConsumptionWidgetProvider
import de.talvovio.meincongstar.testing.CryptoKeepingBiometricPrompt
import de.talvovio.meincongstar.testing.DeviceKeyStore
import de.talvovio.meincongstar.testing.PhoneCredentialManager
import de.talvovio.penny.R
import java.io.File
import java.time.Duration
import obfuscated.Survey
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The start: runs the app on this machine the way a phone starts it, with the stand-in backend,
 * and prints what the screen shows. Not a test (no assertions); run it with
 *
 *     mvn -B -q test -Dtest=AppStart [-Dactivity=LoginActivity] [-Dsteps=FILE]
 *
 * `-Dactivity` starts one of the older Activities (by simple or full class name) instead of the
 * launcher. `-Dsteps` runs each line of FILE: `tap TEXT`, `type FIELD TEXT` (FIELD in quotes if
 * it has spaces), `code FIELD` (types the code of the last SMS), `push "TEXT" [LINK]` (a push
 * message arrives), `back`, `wait`, `show`, `scroll`, `widget` (the data use widget is placed on
 * the home screen, which then shows it with each screen), and prints the screen after each. A disabled control does nothing when tapped and is printed with
 * "(disabled)"; an input rule's tick or cross as "✓" or "✗"; each SMS the stand-in backend sends is printed as it arrives.
 *
 * The phone runs in German (de-DE), has the key store and an enrolled finger (`finger` lays it on
 * the fingerprint prompt), and a password manager; `swipe left|right TEXT` pages sideways. Toasts,
 * field errors and what the in-app survey would show are printed too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "de-rDE", shadows = [CryptoKeepingBiometricPrompt::class])
class AppStart {

    private val activities = ArrayDeque<ActivityController<out Activity>>()

    private val current: Activity get() = activities.last().get()

    /** How many of the stand-in's SMS have been printed. */
    private var smsShown = 0

    private var notificationsShown = 0

    private var toastsShown = 0

    private var surveysShown = 0

    private val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))

    @Test
    fun start() {
        // The phone's key store, which keeps the key of the fingerprint login.
        DeviceKeyStore.install()
        // Animations off, as a phone can set them: an endless one (a blinking cursor) would
        // keep the looper busy for good.
        android.provider.Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // Frames come at the display's rate as on a phone: a spinner that turns until a web page
        // has loaded would otherwise draw frame after frame without the clock moving on.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        // The phone has a camera, as most have.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true)
        val name = System.getProperty("activity")
        val type = if (name.isNullOrBlank()) MainActivity::class.java else activityClass(name)
        val intent = Intent(Intent.ACTION_MAIN).setClassName("de.talvovio.penny", type.name)
        if (type == MainActivity::class.java) intent.addCategory(Intent.CATEGORY_LAUNCHER)
        activities += Robolectric.buildActivity(type, intent).setup()
        settle()
        show()
        System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { file ->
            File(file).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { step ->
                out("> $step")
                run(step)
                settle()
                show()
            }
        }
    }

    private fun activityClass(name: String): Class<out Activity> {
        val known = RuntimeEnvironment.application.packageManager
            .getPackageInfo(RuntimeEnvironment.application.packageName, android.content.pm.PackageManager.GET_ACTIVITIES)
            .activities.orEmpty().map { it.name }
        val full = known.firstOrNull { it == name || it.endsWith(".$name") } ?: error("No activity $name in the manifest: $known")
        @Suppress("UNCHECKED_CAST")
        return Class.forName(full) as Class<out Activity>
    }

    private fun run(step: String) {
        val command = step.substringBefore(' ')
        val rest = step.substringAfter(' ', "")
        // A step in the app means the user has come back to it from what the phone opened beside it.
        if (command !in listOf("back", "wait", "show")) outsideShown = null
        when (command) {
            "tap" -> tap(rest)
            // A FIELD with spaces (a label, a test tag) is put in quotes.
            "type" -> if (rest.startsWith('"')) type(rest.drop(1).substringBefore('"'), rest.drop(1).substringAfter("\" ", ""))
                else type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
            // The code of the last SMS, as the user reads it off the phone and types it.
            "code" -> type(rest.removeSurrounding("\""), StandInBackend.smsSent().lastOrNull()?.code ?: error("No SMS has arrived"))
            // The back key closes the phone's prompt or sheet over the app, else it goes to the app's
            // dialog, sheet or popup that has the focus, else it reaches the activity's onBackPressed
            // (a ComponentActivity's hands it to its dispatcher).
            "back" -> when {
                outsideShown != null -> out("(back from ${outsideShown.also { outsideShown = null }} to the app)")
                fingerprintPrompt() != null -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Abgebrochen")
                PhoneCredentialManager.offer != null -> PhoneCredentialManager.offer!!.close()
                focusedOverActivity() != null -> focusedOverActivity()!!.let { window ->
                    listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { window.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
                }
                else -> current.onBackPressed()
            }
            "wait" -> settle(Duration.ofSeconds(3))
            "show" -> Unit
            // A push message arrives from the push provider (its text in quotes, then the deep link, if any).
            "push" -> UAirship.shared().pushManager.deliver(rest.drop(1).substringBefore('"'), rest.drop(1).substringAfter("\" ", "").ifBlank { null })
            // A finger's swipe up: what scrolls moves one screen on (a drawer's or a list's lower rows).
            // The home screen: the data use widget is placed and the host opens its configuration screen.
            "widget" -> placeWidget()
            // A card held before the phone's back camera: its printed lines, separated by " | " (none: taken away).
            "camera" -> obfuscated.ImageAnalysisProvider.cardInFront = rest.split(" | ").joinToString("\n").ifBlank { null }
            "scroll" -> windows().flatMap { views(it) }.filter { it.canScrollVertically(1) }.forEach { it.scrollBy(0, it.height) }
            // A finger pages sideways across what shows a text: "left" moves it to the left, on to the next page.
            "swipe" -> swipe(rest.substringAfter(' '), if (rest.substringBefore(' ') == "left") 1 else -1)
            // A known (enrolled) finger on the phone's fingerprint sensor answers its prompt.
            "finger" -> if (fingerprintPrompt() != null) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully() else out("(no fingerprint prompt is open)")
            else -> out("unknown step: $step")
        }
    }

    /** Runs the main looper and lets background work finish; follows started and finished Activities. */
    private fun settle(time: Duration = Duration.ofMillis(1500)) {
        val end = System.nanoTime() + time.toNanos()
        // The phone's clock moves on by the time too, also on a busy machine (the app drops a
        // second tap within 600 ms of its clock).
        val phoneEnd = SystemClock.uptimeMillis() + time.toMillis()
        while (System.nanoTime() < end || SystemClock.uptimeMillis() < phoneEnd) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // A frame is drawn, as the phone would: views that move by scrolling (a drawer
            // opening) move on, and Compose lays out, in the draw pass. Robolectric's bitmaps
            // can't hold some Compose vector images; such a frame stops where they are.
            runCatching { current.window.decorView.draw(frame) }
            Thread.sleep(10)
            loadWebPages()
            followActivities()
            showSms()
            showNotifications()
            showToasts()
            showSurvey()
            PhoneCredentialManager.savedNow.forEach { out("(the password manager saves the password of $it)") }
            PhoneCredentialManager.savedNow.clear()
        }
    }

    /** The toasts the app showed, as the phone shows them at the bottom of the screen. */
    private fun showToasts() {
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        shown.drop(toastsShown).forEach { out("(toast: ${ReflectionHelpers.getField<String>(Shadow.extract<ShadowToast>(it), "text")})") }
        toastsShown = shown.size
    }

    /** The in-app survey opens over the app when the app shows it. */
    private fun showSurvey() {
        val shown = inject<Survey>().timesShown
        repeat(shown - surveysShown) { out("(opens the in-app survey)") }
        surveysShown = shown
    }

    /** The phone's fingerprint prompt, while it is open. */
    private fun fingerprintPrompt(): BiometricPrompt? = ShadowBiometricPrompt.getCurrentPrompt()

    /** What the phone shows of an SMS the stand-in backend sent. */
    private fun showSms() {
        val sent = StandInBackend.smsSent()
        sent.drop(smsShown).forEach { out("(SMS to ${it.to}: ${it.text})") }
        smsShown = sent.size
    }

    /** Activities started together (a task stack) are handed out newest first; they are built oldest first. */
    private val pendingStarts = ArrayDeque<Intent>()

    private fun nextStarted(): Intent? {
        val newestFirst = generateSequence { shadowOf(RuntimeEnvironment.application).nextStartedActivity }.toList()
        pendingStarts.addAll(newestFirst.asReversed())
        return pendingStarts.removeFirstOrNull()
    }

    /** The notifications the app posted, as the phone shows them; `tap TEXT` opens one. */
    private fun showNotifications() {
        val posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
        posted.drop(notificationsShown).forEach { out("(notification: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)})") }
        notificationsShown = posted.size
    }

    /** The system's question for a permission an activity asked for (and that activity), until answered. */
    private var permissionRequest: Pair<Intent, Activity>? = null

    private fun permissionQuestion() = permissionRequest?.first?.getStringArrayExtra(PERMISSION_NAMES)

    /** How often the user refused each permission: after the second time the phone no longer asks. */
    private val refusals = mutableMapOf<String, Int>()

    private fun askPermission(request: Intent) {
        permissionRequest = request to current
        val names = permissionQuestion().orEmpty()
        if (names.all { (refusals[it] ?: 0) >= 2 }) {
            out("(the system no longer asks for ${names.joinToString()}: refused)")
            answerPermission(false)
        }
    }

    /** The user's answer goes back to the activity as the phone's answer does, which ends its request. */
    private fun answerPermission(allow: Boolean) {
        val (request, activity) = permissionRequest ?: error("The system asks nothing")
        val names = permissionQuestion().orEmpty()
        permissionRequest = null
        val phone = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        else names.forEach { refusals[it] = (refusals[it] ?: 0) + 1; phone.setShouldShowRequestPermissionRationale(it, refusals[it] == 1) }
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val answer = Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size) { result })
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer)
    }

    private fun followActivities() {
        val started = nextStarted()
        // A link (no class named) opens the app's activity whose intent filter takes it.
        started?.takeIf { it.component == null }?.let { intent ->
            RuntimeEnvironment.application.packageManager.resolveActivity(intent, 0)?.activityInfo?.let { intent.setClassName(it.packageName, it.name) }
        }
        if (started?.action == REQUEST_PERMISSIONS) {
            askPermission(started)
        } else if (started?.component != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(started.component!!.className) as Class<out Activity>
            if (type.name != "de.talvovio.meincongstar.features.deeplink.DeepLinkActivity" || hasActivity(type.name)) {
                out("(starts ${type.simpleName})")
                start(type, started)
            }
        } else if (started != null) {
            // What the phone opens beside the app (dialer, mail, browser, store), as it would show it;
            // it lies over the app until `back` returns from it.
            outsideShown = outside(started)
            out("(opens $outsideShown)")
        }
        // A finished activity leaves the screen; one that asked the system for a permission stays
        // until the question is answered. With none left the phone shows its home screen.
        while (activities.isNotEmpty() && current.isFinishing && permissionQuestion() == null) {
            val finished = activities.removeLast().pause().stop().destroy().get()
            if (activities.isEmpty()) out("(the app closes: the phone shows its home screen)") else {
                // The activity below gets the result when it started the finished one for a result.
                runCatching { shadowOf(activities.last().get()).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent) }
                activities.last().resume()
            }
        }
        activities.filter { it.get().isFinishing && it != activities.last() }.forEach { close(it) }
    }

    /**
     * An activity starts in the app's task as on the phone: NEW_TASK with CLEAR_TASK closes the
     * task's activities, CLEAR_TOP those above an earlier one of its kind (that one too, unless it
     * is single-top), a single-task one closes those above it and gets the intent itself, as a
     * single-top activity on top does.
     */
    private fun start(type: Class<out Activity>, intent: Intent) {
        fun has(flag: Int) = intent.flags and flag != 0
        val launchMode = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0).launchMode
        val singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        val singleTop = has(Intent.FLAG_ACTIVITY_SINGLE_TOP) || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || singleTask
        val earlier = activities.indexOfLast { it.get().javaClass == type }
        val closed = when {
            has(Intent.FLAG_ACTIVITY_NEW_TASK) && has(Intent.FLAG_ACTIVITY_CLEAR_TASK) -> activities.toList()
            (has(Intent.FLAG_ACTIVITY_CLEAR_TOP) || singleTask) && earlier >= 0 -> activities.drop(if (singleTop) earlier + 1 else earlier)
            else -> emptyList()
        }
        val top = (activities - closed.toSet()).lastOrNull()
        if (singleTop && top?.get()?.javaClass == type) top.newIntent(intent)
        else activities += Robolectric.buildActivity(type, intent).setup()
        closed.forEach { close(it) }
    }

    /** The phone finishes and destroys an activity that leaves its task. */
    private fun close(activity: ActivityController<out Activity>) {
        activities.remove(activity)
        activity.get().finish()
        activity.pause().stop().destroy()
    }

    /** What the phone opened beside the app and still shows over it. */
    private var outsideShown: String? = null

    private val loadedPages = java.util.WeakHashMap<android.webkit.WebView, String>()

    /** A web view's page loads, as the phone's browser engine would load it. */
    private fun loadWebPages() = windows().flatMap { views(it) }.filterIsInstance<android.webkit.WebView>().forEach { webView ->
        val url = shadowOf(webView).lastLoadedUrl
        if (url != null && loadedPages[webView] != url) {
            loadedPages[webView] = url
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks()
        }
    }

    private fun outside(intent: Intent): String = if (intent.action == Intent.ACTION_CHOOSER)
        outside(intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: Intent())
    else listOfNotNull(intent.action?.substringAfterLast('.'), intent.dataString,
        intent.getStringArrayExtra(Intent.EXTRA_EMAIL)?.joinToString(prefix = "to "),
        intent.getStringExtra(Intent.EXTRA_SUBJECT)?.let { "subject: $it" },
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let { "text: $it" }).joinToString(" ")

    private fun hasActivity(name: String) = RuntimeEnvironment.application.packageManager
        .queryIntentActivities(Intent().setClassName(RuntimeEnvironment.application, name), 0).isNotEmpty()

    /** The home screen's widget host (the AppWidgetManager shadow) and the placed widget's id. */
    private val widgetHost get() = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))

    private var widgetId: Int? = null

    private fun placeWidget() {
        val id = widgetHost.createWidget(DataConsumptionWidgetProvider::class.java, R.layout.widget_data_consumption)
        widgetId = id
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setClass(RuntimeEnvironment.getApplication(), DataConsumptionWidgetConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        activities += Robolectric.buildActivity(DataConsumptionWidgetConfigActivity::class.java, configure).setup()
    }

    private fun show() {
        widgetId?.let { out("(widget: ${visibleTexts(widgetHost.getViewFor(it)).joinToString(" | ")})") }
        if (activities.isEmpty()) return out("== (home screen)")
        out("== ${current.javaClass.simpleName}")
        windows().flatMap { visibleTexts(it) }.forEach { out("  $it") }
        permissionQuestion()?.let { out("  (the system asks: allow ${it.joinToString()}? $ALLOW / $DENY)") }
        fingerprintPrompt()?.let { prompt ->
            out("  (the phone asks for a fingerprint: ${listOfNotNull(prompt.title, prompt.subtitle, prompt.negativeButtonText).joinToString(" | ")})")
        }
        PhoneCredentialManager.offer?.let { offer ->
            out("  (the password manager offers the saved passwords of: ${offer.passwords.joinToString(" / ") { it.id }})")
        }
    }

    /** A link in a text (a clickable span showing [text]); one in a Compose text is touched where it shows. */
    private fun tapLink(text: String) {
        windows().flatMap { views(it) }.filterIsInstance<TextView>().firstNotNullOfOrNull { view ->
            (view.text as? Spanned)?.let { spanned ->
                spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
                    .firstOrNull { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() == text }
                    ?.let { span -> { span.onClick(view) } }
            }
        }?.invoke() ?: composeLink(text)?.let { touch(it) } ?: error("Nothing to tap shows \"$text\"")
    }

    /** Where a finger touches a link showing [text] in a Compose text: the window and the point in it. */
    private fun composeLink(text: String): Pair<View, List<PointF>>? = windows().firstNotNullOfOrNull { window ->
        views(window).filterIsInstance<ViewRootForTest>().firstNotNullOfOrNull { root ->
            generateSequence(listOf(root.semanticsOwner.unmergedRootSemanticsNode)) { nodes -> nodes.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                .firstNotNullOfOrNull { node ->
                    val shown = node.config.getOrNull(SemanticsProperties.Text)?.firstOrNull() ?: return@firstNotNullOfOrNull null
                    val link = (shown.getStringAnnotations(0, shown.length).map { it.start until it.end } + shown.getLinkAnnotations(0, shown.length).map { it.start until it.end })
                        .firstOrNull { shown.substring(it.first, it.last + 1).trim() == text } ?: return@firstNotNullOfOrNull null
                    val layout = mutableListOf<TextLayoutResult>()
                    node.config.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.invoke(layout)
                    val box = layout.firstOrNull()?.getBoundingBox((link.first + link.last) / 2) ?: return@firstNotNullOfOrNull null
                    val point = node.positionInRoot + box.center
                    if (!node.boundsInRoot.contains(point)) return@firstNotNullOfOrNull null
                    window to listOf(inWindow(root as View, point))
                }
        }
    }

    /**
     * A finger swipes sideways across what shows [text] ([direction] 1: to the left, on to the next
     * page); one above or below the fold is scrolled to first (down, then up), as a finger would.
     */
    private fun swipe(text: String, direction: Int) {
        for (scroll in listOf(1f, -1f)) for (attempt in 1..12) {
            windows().firstNotNullOfOrNull { window ->
                views(window).filterIsInstance<ViewRootForTest>().firstNotNullOfOrNull { root ->
                    generateSequence(listOf(root.semanticsOwner.unmergedRootSemanticsNode)) { nodes -> nodes.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                        // Only a text shown whole: one cut at the fold is scrolled to first.
                        .firstOrNull { it.matches(text) && it.boundsInRoot.height >= it.size.height - 1 }?.let { node ->
                            // Across the screen at the height of that text.
                            val width = (root as View).width
                            window to List(11) { inWindow(root, Offset(width * (0.5f + direction * (0.3f - it * 0.06f)), node.boundsInRoot.center.y)) }
                        }
                }
            }?.let { return touch(it) }
            val scrolled = composeNodes().filter { SemanticsActions.ScrollBy in it.config }
                .map { it.config[SemanticsActions.ScrollBy].action?.invoke(0f, scroll * it.size.height / 2f) == true }.any { it }
            if (!scrolled) break
            settle(Duration.ofMillis(300))
        }
        error("Nothing to swipe shows \"$text\"")
    }

    /** A point of [view] in its window's coordinates. */
    private fun inWindow(view: View, point: Offset): PointF {
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        return PointF(location[0] + point.x, location[1] + point.y)
    }

    /** A finger touches the window at the first point, moves along the others and lifts at the last. */
    private fun touch(gesture: Pair<View, List<PointF>>) {
        val (window, points) = gesture
        val down = SystemClock.uptimeMillis()
        points.forEachIndexed { index, point ->
            val action = when (index) {
                0 -> MotionEvent.ACTION_DOWN
                points.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            val event = MotionEvent.obtain(down, down + index * 10L, action, point.x, point.y, 0)
            window.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A tap is one touch that lifts where it went down.
        if (points.size == 1) {
            val event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, points[0].x, points[0].y, 0)
            window.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /** The texts of the visible views and Compose nodes, in drawing order. */
    private fun visibleTexts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val texts = mutableListOf<String>()
        if (view is ViewRootForTest) {
            texts += composeTexts(view.semanticsOwner.rootSemanticsNode)
        } else if (view is android.webkit.WebView) {
            texts += "[Webseite: ${shadowOf(view).lastLoadedUrl}]"
        } else if (view is EditText) {
            val label = view.hint?.toString().orEmpty()
            // As the field shows it: a password field hides its input.
            val shown = view.transformationMethod?.getTransformation(view.text, view) ?: view.text
            texts += "[$label: $shown]" + disabled(!view.isEnabled) + (view.error?.let { " (error: $it)" } ?: "")
        } else if (view is TextView && view.text.isNotBlank()) {
            texts += view.text.toString() + disabled(!view.isEnabled)
        } else if (view is ImageView) {
            ruleMark(view)?.let { texts += it }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) texts += visibleTexts(view.getChildAt(i))
        return texts
    }

    /** The tick or cross before an input rule (check_mark_list_item), which the user sees as its state. */
    private fun ruleMark(view: ImageView): String? = when (view.drawable?.constantState) {
        null -> null
        ContextCompat.getDrawable(view.context, R.drawable.ic_valid)?.constantState -> "✓"
        ContextCompat.getDrawable(view.context, R.drawable.ic_invalid)?.constantState -> "✗"
        else -> null
    }

    private fun composeTexts(node: SemanticsNode): List<String> {
        val config = node.config
        val texts = mutableListOf<String>()
        val text = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
        val editable = config.getOrNull(SemanticsProperties.EditableText)
        val disabled = disabled(SemanticsProperties.Disabled in config)
        when {
            editable != null -> texts += "[${text.orEmpty()}: $editable]$disabled"
            text != null && text.isNotBlank() -> texts += text + disabled
        }
        node.children.forEach { texts += composeTexts(it) }
        return texts
    }

    private fun disabled(isDisabled: Boolean) = if (isDisabled) " (disabled)" else ""

    /** A finger's tap: a disabled control does nothing. */
    private fun tap(text: String) {
        if (permissionQuestion() != null && (text == ALLOW || text == DENY)) return answerPermission(text == ALLOW)
        // The phone's prompt and sheet lie over the app: only their own buttons can be tapped.
        fingerprintPrompt()?.let { prompt ->
            if (text == prompt.negativeButtonText?.toString()) ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, text)
            else out("(the fingerprint prompt covers the app)")
            return
        }
        PhoneCredentialManager.offer?.let { offer ->
            if (offer.passwords.any { it.id == text }) offer.pick(text) else out("(the password manager's sheet covers the app)")
            return
        }
        // A notification the phone shows opens its app.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications
            .lastOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }?.let { return it.contentIntent.send() }
        // A control above or below the fold is scrolled to first (down, then up), as a finger would.
        for (direction in listOf(1f, -1f)) for (attempt in 1..40) {
            composeNodes().firstOrNull { it.matches(text) }?.let { node ->
                val control = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }
                if (control != null && SemanticsProperties.Disabled in control.config) out("(\"$text\" is disabled)")
                else control?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
                return
            }
            val scrolled = composeNodes().filter { SemanticsActions.ScrollBy in it.config }
                .map { it.config[SemanticsActions.ScrollBy].action?.invoke(0f, direction * it.size.height / 2f) == true }.any { it }
            if (!scrolled) break
            settle(Duration.ofMillis(300))
        }
        // A view showing the text (or described by it, or with that id name) that can be tapped, itself or through a parent.
        val view = windows().flatMap { views(it) }
            .filter { (it is TextView && it.text.toString().trim() == text) || it.contentDescription?.toString() == text || idName(it) == text }
            .firstOrNull { shown -> generateSequence(shown) { it.parent as? View }.any { it.isClickable } }
            ?: return tapLink(text)
        // A row of a list (a dialog's choices): the list takes the tap for that row.
        generateSequence(view) { it.parent as? View }.firstOrNull { it.parent is AdapterView<*> }?.let { row ->
            val list = row.parent as AdapterView<*>
            val position = list.getPositionForView(row)
            list.performItemClick(row, position, list.getItemIdAtPosition(position))
            return
        }
        val control = generateSequence(view) { it.parent as? View }.first { it.isClickable }
        if (control.isEnabled) control.performClick() else out("(\"$text\" is disabled)")
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { current.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun type(field: String, value: String) {
        if (fingerprintPrompt() != null || PhoneCredentialManager.offer != null) return out("(the phone's prompt covers the app)")
        composeNodes().firstOrNull { SemanticsActions.SetText in it.config && it.matches(field) }?.let { node ->
            node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
            return
        }
        val edit = windows().flatMap { views(it) }.filterIsInstance<EditText>().firstOrNull {
            it.hint?.toString() == field || current.resources.getResourceEntryName(it.id).takeIf { _ -> it.id != View.NO_ID } == field
        } ?: error("No field \"$field\"")
        edit.setText(value)
    }

    private fun SemanticsNode.matches(text: String): Boolean =
        config.getOrNull(SemanticsProperties.Text)?.any { it.text.trim() == text } == true ||
            config.getOrNull(SemanticsProperties.ContentDescription)?.any { it == text } == true ||
            config.getOrNull(SemanticsProperties.TestTag) == text

    private fun composeNodes(): List<SemanticsNode> = windows().flatMap { views(it) }
        .filterIsInstance<ViewRootForTest>()
        .flatMap { root -> generateSequence(listOf(root.semanticsOwner.unmergedRootSemanticsNode)) { nodes -> nodes.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten() }

    /** The current activity's window and the dialogs, sheets and popups shown over it. */
    private fun windows(): List<View> {
        if (activities.isEmpty()) return emptyList()
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return listOf(current.window.decorView) + ReflectionHelpers.getField<List<View>>(global, "mViews")
            .filter { it != current.window.decorView && it.isShown && it.context.findActivity() == current }
    }

    /** The topmost dialog, sheet or popup over the activity that takes keys (has the focus). */
    private fun focusedOverActivity(): View? = windows().drop(1)
        .lastOrNull { ((it.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0) and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0 }

    private fun Context.findActivity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.findActivity()

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun out(line: String) = System.err.println(line)

    companion object {
        private const val ALLOW = "Zulassen"
        private const val DENY = "Nicht zulassen"

        /** The phone's question for permissions, the permissions it is about and the answers to them. */
        private const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        private const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            System.setProperty("app.apiBaseUrl", StandInBackend.start())
        }

        /** The key store leaves with the phone: it lies in the JVM, where later tests would find it. */
        @AfterClass
        @JvmStatic
        fun stopBackend() {
            StandInBackend.shutdown()
            DeviceKeyStore.remove()
        }
    }
}
