/*
 * Screen that shows a titled, scrollable HTML text read from its argument Bundle, under the keys
 * in the companion. On resume it reports an optional tracked view event. Link taps coming from
 * FullScreenDialogView are passed to urlLauncher together with the current activity.
 */
package de.talvovio.meincongstar.core.ui.dialogs.fullscreen

import android.os.Bundle
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import obfuscated.FullScreenUiState
import javax.inject.Inject
import obfuscated.UrlLauncher

class FullScreenDialog(args: Bundle) : BaseScreen(arguments = args, hasTopBar = true) {

    @Inject
    lateinit var urlLauncher: UrlLauncher

    /**
     * Tracking happens only when the Bundle holds a ViewEvent under the tracking key; otherwise
     * nothing is reported.
     */
    override fun onResume() {
        val viewEventData =
            arguments.getParcelable<Tracking.ViewEvent>(FULLSCREEN_DIALOG_TRACKED_VIEW_EVENT)

        if (viewEventData != null) {
            tracking.trackView(viewEventData)
        }
    }

    @Composable
    override fun TopBarView() {
        // With the "" default, a missing title gives an empty toolbar title.
        val title = arguments.getString(FULLSCREEN_DIALOG_TITLE, "")!!

        Toolbar(title = title)
    }

    @Composable
    override fun Content() {
        val text = arguments.getString(FULLSCREEN_DIALOG_CONTENT, "")
        // The default 0 tells the view that no color was given, so it falls back to the palette
        // link color.
        val highlightColor = arguments.getInt(FULLSCREEN_DIALOG_LINK_COLOR, 0)
        FullScreenDialogView(
            uiState = FullScreenUiState(
                text = text!!,
                highlightColor = highlightColor
            ),
            onEvent = { event ->
                when (event) {
                    is FullScreenEvent.OnLinkClick -> {
                        urlLauncher.launch(activity, event.link, null)
                    }
                }
            }
        )
    }

    /**
     * The keys callers must use when filling the Bundle for this screen.
     */
    companion object {
        const val FULLSCREEN_DIALOG_TITLE = "fullscreen dialog title"
        const val FULLSCREEN_DIALOG_CONTENT = "fullscreen dialog content"
        const val FULLSCREEN_DIALOG_LINK_COLOR = "fullscreen dialog link color"
        const val FULLSCREEN_DIALOG_TRACKED_VIEW_EVENT = "fullscreen dialog tracked view event"
    }
}
