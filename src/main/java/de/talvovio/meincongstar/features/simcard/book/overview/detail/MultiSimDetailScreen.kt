/*
 * Screen that shows multi-SIM detail HTML taken from its argument bundle under a top bar with a
 * resource title, and records a tracking view event each time it resumes.
 */
package de.talvovio.meincongstar.features.simcard.book.overview.detail

import android.os.Bundle

import androidx.compose.runtime.Composable

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar as ToolbarWithResTitle
import de.talvovio.penny.R

class MultiSimDetailScreen(bundle: Bundle) : BaseScreen(bundle) {

    override fun onResume() {
        tracking.trackViewEventWithParams(listOf("vertrag", "sim-karten-und-esim", "multisim-buchen", "mehr-details"))
    }

    @Composable
    override fun Content() {
        // If the bundle has no value under this key, the screen renders an empty description
        // rather than failing.
        MultiSimDetailView(
            text = arguments.getString("details html") ?: ""
        )
    }

    @Composable
    override fun TopBarView() {
        ToolbarWithResTitle(R.string.book_multisim_details_title)
    }

    companion object
}
