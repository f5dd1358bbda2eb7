package obfuscated

import android.view.View
import com.urbanairship.android.layout.view.MediaView
import kotlin.jvm.internal.Ref

/**
 * Listens for view visibility and waits for change to visible before showing media.
 */
class MediaVisibilityObserver(
    private val view: MediaView,
    private val listener: PositionedImageView,
    private val url: String,
    private val handled: Ref.BooleanRef
) : VisibilityListener {

    override fun onVisibilityChanged(isVisible: Boolean) {
        // If the view is already visible, handled is set, so the deferred load below never runs.
        if (isVisible) {
            handled.element = true
        } else {
            // While hidden, a listener waits for VISIBLE and then loads the media.
            view.d_3 = ViewVisibilityListener {
                if (it == View.VISIBLE) {
                    // load only if not handled yet
                    if (!handled.element) {
                        MediaView.b(view, listener, url, handled)
                    }
                }
            }
        }
    }
}
