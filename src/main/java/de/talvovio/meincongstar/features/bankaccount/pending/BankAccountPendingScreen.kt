/*
 * Shows a static screen from the product-change flow, built from an inflated view binding that is
 * hosted inside Compose through LegacyView. onCreate has to run before toolbar or Content is read,
 * because both reach the lateinit dataBinding. Every resume records a view event, and any options
 * item pops the back stack.
 */
package de.talvovio.meincongstar.features.bankaccount.pending

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.penny.R
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.PendingScreenBinding
import obfuscated.ScreenState

internal class BankAccountPendingScreen(arguments: Bundle) : BaseScreen(arguments) {
    override val toolbar: Toolbar
        get() = dataBinding.pendingScreenToolbar

    override val toolbarTitle: String
        get() = getString(R.string.product_change_title)

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var dataBinding: PendingScreenBinding

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        savedInstanceState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, savedInstanceState)
        dataBinding = PendingScreenBinding.inflate(inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, not only the up arrow, leads back.
        return navController.popBackStack()
    }

    override fun onResume() {
        // Runs on each resume, so returning to the screen records another view.
        tracking.trackView(Tracking.ViewEvent(listOf("vertrag", "tarifwechsel", "bankdaten-in-pruefung")))
    }

    @Composable
    override fun Content() {
        LegacyView(view = dataBinding.root)
    }

}
