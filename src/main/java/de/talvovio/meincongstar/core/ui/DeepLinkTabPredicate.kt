/*
 * Returns !isFirstTab for any NavController and never reads the controller.
 */
package de.talvovio.meincongstar.core.ui

import de.talvovio.libs.navigation.NavController

internal class DeepLinkTabPredicate(
    private val isFirstTab: Boolean,
) : (NavController) -> Boolean {

    override fun invoke(navController: NavController) = !isFirstTab
}
