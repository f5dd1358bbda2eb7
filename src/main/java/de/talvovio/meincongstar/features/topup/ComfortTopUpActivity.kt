/*
 * Shows a data-bound screen whose binding holds the activity itself, which makes
 * openAlphacommCharge reachable from binding expressions. That method logs a tap event and opens
 * the top-up URL under the comfort top-up title.
 */
package de.talvovio.meincongstar.features.topup

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.ComfortTopUpBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

class ComfortTopUpActivity : BaseActivity() {
    private lateinit var dataBinding: ComfortTopUpBinding

    @Inject
    lateinit var externalUrls: ExternalUrls

    fun openAlphacommCharge() {
        trackEvent(LegacyTrackedEvents.TAP_ALPHACOMM_CHARGE)
        externalUrls.openUrl(
            this,
            getString(R.string.topup_alphacomm_url),
            getString(R.string.comfort_topup_title)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(
            this,
            R.layout.comfort_topup
        )
        // The lifecycle owner lets LiveData used in binding expressions update the view.
        dataBinding.setLifecycleOwner(this)
        dataBinding.setActivity(this)
        // Must come after setContentView; otherwise the toolbar is not found and the !! throws.
        initToolbar(findViewById<Toolbar>(ViewIds.toolbar)!!)
    }

    /**
     * Every menu item, including home/up, closes the screen; returning true marks the item as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

}
