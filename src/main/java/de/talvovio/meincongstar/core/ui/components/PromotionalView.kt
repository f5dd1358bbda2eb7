package de.talvovio.meincongstar.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import de.talvovio.penny.R

/**
 * The "Aktion" badge of a promotional offer, in the colours the older option list uses for it.
 */
@Composable
fun PromotionalView(modifier: Modifier = Modifier) {
    PromotionLabel(
        text = stringResource(R.string.options_promotion_hint),
        modifier = modifier,
        textColor = Color.White,
        backgroundColor = colorResource(R.color.options_promotion_hint_background),
    )
}
