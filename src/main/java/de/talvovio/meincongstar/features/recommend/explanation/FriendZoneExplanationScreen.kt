/*
 * Shows the friend zone explanation screen. It reads the discount levels, title, description and
 * card width from its argument bundle and passes them to FriendZoneExplanationView as a
 * FriendZoneUiState. It also sets the toolbar title and sends a tracking event.
 */
package de.talvovio.meincongstar.features.recommend.explanation

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R
import obfuscated.FriendZoneUiState
import obfuscated.RecommendationData.FriendZone.DiscountLevel

class FriendZoneExplanationScreen(
    bundle: Bundle,
) : BaseScreen(bundle, hasTopBar = true) {

    /**
     * The view event goes out on every resume, not just once on creation, so each return to this
     * screen is tracked again.
     */
    override fun onResume() {
        tracking.trackViewEventWithParams(listOf("mgm", "uebersicht", "freundeskreis-level"))
    }

    @Composable
    override fun Content() {
        // A missing list or string becomes empty. A width of 0f becomes null, and 0f is also what
        // Bundle.getFloat returns when the key is absent, so the view then uses its own fallback
        // width.
        FriendZoneExplanationView(
            FriendZoneUiState(
                discountLevels = arguments.getParcelableArrayList<DiscountLevel>("arg_discount_levels")
                    .orEmpty(),
                title = arguments.getString("arg_title").orEmpty(),
                description = arguments.getString("arg_description").orEmpty(),
                cardWidth = arguments.getFloat("arg_friend_zone_card_width").takeIf { it != 0f },
            )
        )
    }

    @Composable
    override fun TopBarView() {
        Toolbar(
            title = stringResource(id = R.string.recommend_toolbar_title)
        )
    }
}
