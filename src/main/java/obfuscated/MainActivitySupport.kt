package obfuscated

import android.content.Intent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Injected into the MainActivity; the code calls no member of it. */
class AuthHandler @Inject constructor()

/**
 * The MainActivity draws behind the system bars: the status bar's height becomes the bar drawn
 * above the content, the other insets (navigation bar, keyboard) pad the root layout.
 */
class MainInsetsListener(private val activity: MainActivity) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        activity.activeRequestCount.value = bars.top
        view.findViewById<View>(R.id.root)?.setPadding(bars.left, 0, bars.right, bars.bottom)
        return WindowInsetsCompat.CONSUMED
    }
}

/** Pixels as density-independent pixels of the current screen. */
@Composable
fun Int.pxToDp(): Dp = with(LocalDensity.current) { this@pxToDp.toDp() }

/** Something that happened in the app that others may want to hear of. */
interface Event

/** The result of an Activity started for a result, as the MainActivity received it. */
data class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?) : Event

/** Hands posted events to whoever collects [events]. */
class EventChannel<T> {
    private val flow = MutableSharedFlow<T>(extraBufferCapacity = 16)

    val events: SharedFlow<T> = flow

    fun post(event: T) {
        flow.tryEmit(event)
    }
}
