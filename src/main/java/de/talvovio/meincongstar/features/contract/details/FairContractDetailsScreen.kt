/*
 * Shows the contract details card: the toolbar title comes from a string resource, the content is
 * FairContractDetailsView, and any options-menu item pops the back stack.
 */
package de.talvovio.meincongstar.features.contract.details

import android.os.Bundle
import android.view.MenuItem

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

import javax.inject.Inject
import obfuscated.UrlLauncher

class FairContractDetailsScreen(args: Bundle) :
    BaseScreen(args, hasTopBar = true) {

    /**
     * Uses the same resource as the composable Toolbar below.
     */
    override val toolbarTitle: String
        get() = getString(R.string.contract_details_card_toolbar_title)

    @Inject
    lateinit var presenter: UrlLauncher

    /**
     * Every menu item is handled the same way; returning true marks the event as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        navController.popBackStack()
        return true
    }

    /**
     * Called with true on hide and with false on resume.
     */
    override fun onHide() {
        setSecureWindow(true)
    }

    override fun onResume() {
        setSecureWindow(false)
        // A view event is tracked on each resume.
        tracking.trackViewEventWithParams(listOf("vertrag", "mein-vertrag"))
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(id = R.string.contract_details_card_toolbar_title))
    }

    @Composable
    override fun Content() {

        FairContractDetailsView()

    }

}
