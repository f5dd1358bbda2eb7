/*
 * Builds the data pass checkout screen: the toolbar shows the booking title, and the content is
 * the stateful DataPassCheckoutView.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

class DataPassCheckoutScreen(bundle: Bundle) :
    BaseScreen(bundle) {

    @Composable
    override fun TopBarView() {
        // The visible title and the title's content description come from two separate string
        // resources.
        Toolbar(title = stringResource(R.string.book_datapass_title),
            titleContentDescription = stringResource(R.string.book_datapass_checkout_toolbar_content_description))
    }

    @Composable
    override fun Content() {
        DataPassCheckoutView()
    }
}
