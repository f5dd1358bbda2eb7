/*
 * Builds the toolbar for the recommendation screen with a single help menu item. A tap on it hands
 * the context and view model to onFaqClick.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Help
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import de.talvovio.meincongstar.core.ui.LocalScreen

@Composable
private fun RecommendationHeader() {
    // The context is read during composition because the onClick lambda runs outside it, where
    // LocalContext.current cannot be read.
    val context = LocalContext.current
    val viewModel by LocalScreen.current.viewModels<RecommendationViewModel>()

    TalvovioToolbar(
        title = "Freunde werben Freunde",
        menuItems = listOf(
            TalvovioToolbarMenuItem(
                icon = Icons.Filled.Help,
                title = "FAQ",
                onClick = { onFaqClick(context, viewModel) }
            ),
        )
    )
}
