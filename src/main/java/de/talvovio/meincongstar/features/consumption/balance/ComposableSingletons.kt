/*
 * Groups composable lambdas into one nested object per view, so each lambda is a single instance
 * held in a singleton field rather than rebuilt on recomposition. The prepaid view gets a themed
 * arrow icon, while the SMS/telephony view gets two lambdas that draw nothing.
 */
package de.talvovio.meincongstar.features.consumption.balance

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import de.talvovio.penny.R
import obfuscated.FairTheme

/**
 * Composable lambdas that capture no variables, shared by the balance views.
 */
internal object ComposableSingletons {

    internal object PrepaidBalanceViewKt {
        /**
         * A null contentDescription marks the icon as decorative for accessibility. The testTag
         * lets UI tests find it, and the tint recolours the drawable with the theme's icon colour.
         */
        val prepaidBalanceIcon: @Composable () -> Unit = {
            Image(
                painter = painterResource(R.drawable.ic_fair_arrow_right),
                contentDescription = null,
                modifier = Modifier
                    .testTag("prepaid balance card icon")
                    .padding(FairTheme.dimensions.iconPadding),
                colorFilter = ColorFilter.tint(FairTheme.colors.iconTint)
            )
        }
    }

    internal object SmsTelephonyViewKt {
        /**
         * These lambdas emit no UI, so any slot filled with them renders empty.
         */
        val smsTelephonyFirst: @Composable () -> Unit = {}
        val smsTelephonySecond: @Composable () -> Unit = {}
    }

}
