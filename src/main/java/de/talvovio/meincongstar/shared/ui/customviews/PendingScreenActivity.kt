/*
 * Shows the pending screen layout in the base activity and installs its toolbar as the app bar.
 */
package de.talvovio.meincongstar.shared.ui.customviews

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.penny.R

class PendingScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateLayout(R.layout.pending_screen)

        initToolbar(findViewById<Toolbar>(ViewIds.pending_screen_toolbar)!!)
    }

    /**
     * Any selected menu item, including the toolbar's navigation button, triggers back navigation
     * before the default handling runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

}
