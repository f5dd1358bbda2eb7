/*
 * Shows the legal menu as a list of four entries and routes taps on them. Three entries open
 * external URLs through the UrlLauncher, while the licences entry navigates inside the app to the
 * "licenses" screen. onCreate inflates the layout, builds a UrlAdapter with this screen as its
 * click listener and fills it. The adapter then calls onUrlClick with the tapped UrlItem.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.recyclerview.widget.LinearLayoutManager
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.penny.R
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.ui.customviews.ActivityViewListener
import javax.inject.Inject
import obfuscated.LegalBinding
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher

class LegalScreen(bundle: Bundle) :
        BaseScreen(bundle), UrlAdapter.UrlClickListener {

    /**
     * Assigned in onCreate. Content and the toolbar getter read it, so using them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataBinding: LegalBinding

    @Inject lateinit var urlLauncher: UrlLauncher

    override fun onResume() {
        // Tracks the view under the single path segment "rechtliches"; LicencesScreen extends this
        // path with "lizenzen".
        tracking.trackView(Tracking.ViewEvent(listOf("rechtliches")))
    }

    override fun onCreate(activity: ComponentActivity, owner: ScreenLifecycleOwner, state: ScreenState) {
        super.onCreate(activity, owner, state)

        dataBinding = LegalBinding.inflate(inflater).apply {

            val context = activity.applicationContext
            val adapter = UrlAdapter(this@LegalScreen)
            val linearLayoutManager = LinearLayoutManager(context)

            recyclerView.apply {
                layoutManager = linearLayoutManager
                addItemDecoration(ActivityViewListener(activity))
                adapter.apply {
                    // The licences item has only a title and no URL resource. onUrlClick picks it
                    // out by title, so it never reaches getString(urlRes).
                    items = listOf(
                            UrlItem(R.string.legal_about, R.string.legal_about_url),
                            UrlItem(R.string.legal_consumer_info, R.string.legal_consumer_info_url),
                            UrlItem(R.string.legal_agb, R.string.legal_agb_url),
                            UrlItem(R.string.legal_licences)
                    )
                    notifyDataSetChanged()
                }
                setAdapter(adapter)
            }
        }
    }

    override fun onUrlClick(urlItem: UrlItem) {
        // The licences entry is recognised by its title resource rather than by a flag. Reusing
        // that string for another item would send that item to the licenses screen too.
        if (urlItem.titleRes == R.string.legal_licences) {
            navController.navigateToPath("licenses")
        } else {
            // Title and URL are both resolved to strings. The event carries the title as its name
            // and the URL as a one-element list.
            val url = getString(urlItem.urlRes)
            val name = getString(urlItem.titleRes)
            urlLauncher.launch(activity, url, UnknownLinkEvent(name, listOf(url)))
        }
    }

    @Composable
    override fun Content() {
        LegacyView(dataBinding.root)
    }

    override val toolbarTitle: String
        get() = getString(R.string.legal_title)

    override val toolbar: Toolbar
        get() = dataBinding.legalToolbar

    /**
     * Every menu item pops the back stack and is reported as handled, so any toolbar action added
     * later would also navigate back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        navController.popBackStack()
        return true
    }
}
