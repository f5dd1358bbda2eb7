/*
 * Shows the legal menu as a list of title and link pairs and routes each tap. Two entries open
 * in-app screens, and the rest are tracked and opened as external pages through ExternalUrls. The
 * list is built once in onCreate, and the adapter reports taps back through onUrlItemClick.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.features.helpandservice.privacy.PrivacyActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.customviews.ActivityViewListener
import de.talvovio.meincongstar.core.ui.customviews.AnimatedRecyclerView
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

class LegalActivity : BaseActivity(), UrlItemAdapter.UrlItemClickListener {

    @Inject
    lateinit var externalUrls: ExternalUrls

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateLayout(R.layout.activity_legal)
        initToolbar(findViewById<Toolbar>(ViewIds.toolbar)!!)

        val recyclerView = findViewById<AnimatedRecyclerView>(ViewIds.legalList)!!
        recyclerView.setLayoutManager(LinearLayoutManager(applicationContext))
        recyclerView.addItemDecoration(ActivityViewListener(this))
        val adapter = UrlItemAdapter(this)
        // Only entries with a link get a second argument. Licences and privacy keep the default
        // urlRes of -1, so they must stay covered by the explicit branches in onUrlItemClick,
        // because the else branch resolves urlRes with getString.
        adapter.submitList(listOf(
                UrlItem(R.string.legal_about, R.string.legal_about_url),
                UrlItem(R.string.legal_privacy),
                UrlItem(R.string.legal_consumer_info, R.string.legal_consumer_info_url),
                UrlItem(R.string.legal_agb, R.string.legal_agb_url),
                UrlItem(R.string.legal_licences)))
        recyclerView.setAdapter(adapter)
    }

    private fun trackPageView(@StringRes titleRes: Int) {
        // Maps a title to its tracking view. Any title without a branch here is still opened, but
        // no page view is recorded for it.
        when (titleRes) {
            R.string.legal_about -> trackView(LegacyTrackedViews.IMPRINT_VIEW)
            R.string.legal_agb -> trackView(LegacyTrackedViews.TERMS_AND_CONDITIONS_VIEW)
            R.string.legal_consumer_info -> trackView(LegacyTrackedViews.CUSTOMER_INFORMATION_VIEW)
        }
    }

    override fun onUrlItemClick(view: View, urlItem: UrlItem) {
        val titleRes = urlItem.titleRes
        // Dispatch is by title resource only, so two items with the same title would take the same
        // branch whatever their links are.
        when (titleRes) {
            R.string.legal_licences -> startActivity(Intent(this, LicencesActivity::class.java))
            R.string.legal_privacy -> startActivity(Intent(this, PrivacyActivity::class.java))
            else -> {
                trackPageView(titleRes)
                externalUrls.openUrl(this, getString(urlItem.urlRes), getString(titleRes))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the toolbar's up arrow, closes the screen.
        finish()
        return true
    }
}
