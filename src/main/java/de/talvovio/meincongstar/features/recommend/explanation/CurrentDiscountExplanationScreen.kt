/*
 * Shows the current-tariff discount explanation as a screen with a top bar: it rebuilds a
 * CurrentDiscountUiState from the launch Bundle on each composition and passes it to
 * CurrentDiscountExplanationView, and it records a view event in onResume.
 */
package de.talvovio.meincongstar.features.recommend.explanation

import android.os.Bundle

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

import obfuscated.CurrentDiscountUiState
import obfuscated.FormattedPrice

class CurrentDiscountExplanationScreen(
    args: Bundle,
) : BaseScreen(args, hasTopBar = true) {

    override fun onResume() {
        // Sends a view event with a fixed three-segment path each time BaseScreen calls onResume,
        // so it runs again when the user returns to the screen.
        tracking.trackViewEventWithParams(listOf("mgm", "uebersicht", "aktuelle-tarifkosten"))
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(R.string.recommend_toolbar_title)
        )
    }

    @Composable
    override fun Content() {
        // Each missing argument falls back to a default (an empty FormattedPrice, an empty tariff
        // string, an empty bullet list), so the view still renders, with blanks. The keys must
        // match the ones used to fill the Bundle.
        val uiState = CurrentDiscountUiState(
            price = arguments.getParcelable<FormattedPrice>("arg_formatted_price") ?: FormattedPrice(),
            tariff = arguments.getString("arg_current_tariff") ?: "",
            bullets = arguments.getStringArrayList("arg_bullets") ?: emptyList()
        )

        CurrentDiscountExplanationView(uiState = uiState)
    }
}
