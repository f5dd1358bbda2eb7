/*
 * Describes bottom tab bar items as a sealed type with two cases: regular tabs that carry a route,
 * and a More tab without one. Icon and text fields hold Android resource ids, as the More tab's
 * defaults show.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import de.talvovio.penny.R

/**
 * Because the parent is sealed, a when over the items can cover both variants exhaustively.
 */
sealed class BottomTabItem(
    open val selectedIcon: Int,
    open val unselectedIcon: Int,
    open val text: Int,
    open val isSelected: Boolean,
) {
    /**
     * A tab tied to a navigation route. trailingIcon is optional and may be null.
     */
    data class RegularTabItem(
        val route: String,
        override val selectedIcon: Int,
        override val unselectedIcon: Int,
        override val text: Int,
        override val isSelected: Boolean,
        val trailingIcon: Int?,
    ) : BottomTabItem(
        selectedIcon = selectedIcon,
        unselectedIcon = unselectedIcon,
        text = text,
        isSelected = isSelected,
    )

    /**
     * Has no route. Both icons default to the same drawable and the label has a default, so only
     * isSelected must be given.
     */
    data class MoreTabItem(
        override val selectedIcon: Int = de.talvovio.penny.R.drawable.ic_more_fair,
        override val unselectedIcon: Int = de.talvovio.penny.R.drawable.ic_more_fair,
        override val text: Int = de.talvovio.penny.R.string.bottombar_more,
        override val isSelected: Boolean,
    ) : BottomTabItem(
        selectedIcon = selectedIcon,
        unselectedIcon = unselectedIcon,
        text = text,
        isSelected = isSelected,
    )
}
