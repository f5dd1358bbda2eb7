/*
 * Hosts the connection data screen by binding its layout to ConnectionDataViewModel and letting
 * the view model drive state. Each settingsVisible value rebuilds the options menu and logs a
 * tracked view, whether the records list or the settings page is showing. Toolbar items and the
 * back button are handed to the view model, which decides whether to leave settings or finish.
 */
package de.talvovio.meincongstar.features.connectiondata

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.ActivityConnectionDataBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.ConnectionDataTracking
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.penny.R
import javax.inject.Inject

class ConnectionDataActivity : BaseActivity() {

    private lateinit var dataBinding: ActivityConnectionDataBinding
    private val viewModel: ConnectionDataViewModel by viewModels()

    @Inject
    lateinit var connectionDataTracking: ConnectionDataTracking

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_connection_data)
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = viewModel

        // The title is read once here, so this call does not follow later title changes.
        initToolbar(dataBinding.toolbar, viewModel.title.value)

        // LiveData hands a new observer its current value, so the menu refresh and view tracking
        // also run once at start.
        viewModel.settingsVisible.observe(this) { settingsVisible ->
            onSettingsVisibilityChanged(settingsVisible)
        }
    }

    private fun onSettingsVisibilityChanged(visible: Boolean) {
        // Makes the system call onPrepareOptionsMenu again, which reads settingsVisible.
        invalidateOptionsMenu()
        connectionDataTracking.trackView(
            this,
            if (visible) LegacyTrackedViews.CONNECTION_DATA_REPORT_SETTINGS else LegacyTrackedViews.CONNECTION_DATA_REPORT
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.connection_data_menu_item_settings) {
            viewModel.openSettings()
        } else {
            // Every item other than settings, including the home/up arrow, acts like the back
            // button.
            viewModel.handleBack(this)
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared and re-inflated each time so the settings item starts visible before
        // being hidden.
        menu.clear()
        menuInflater.inflate(R.menu.connection_data, menu)

        if (viewModel.settingsVisible.value == true) {
            menu.findItem(R.id.connection_data_menu_item_settings)?.isVisible = false
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)
        } else {
            // Passing 0 brings back the theme's default up indicator in place of the close icon.
            supportActionBar?.setHomeAsUpIndicator(0)
        }

        return true
    }

    override fun onBackPressed() {
        viewModel.handleBack(this)
    }
}
