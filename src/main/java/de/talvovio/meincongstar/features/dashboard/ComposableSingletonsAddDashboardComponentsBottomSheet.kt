/*
 * Keeps three composable lambdas as static fields of one object, so each is created once and then
 * shared: the first shows the add-components header and ignores its Modifier, the second draws
 * nothing, and the third renders the add-components sheet with fixed arguments.
 */
@file:Suppress("ktlint:standard:function-naming")

package de.talvovio.meincongstar.features.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue
import kotlinx.collections.immutable.persistentMapOf

/**
 * Holds the composable lambdas of the add-components bottom sheet as singletons.
 */
internal object ComposableSingletonsAddDashboardComponentsBottomSheetKt {
    @JvmField
    val `lambda-1`: @Composable (Modifier) -> Unit =
        { _: Modifier ->
            AddComponentsHeader()
        }

    @JvmField
    val `lambda-2`: @Composable () -> Unit =
        {
        }

    /**
     * The arguments are fixed, so this sheet always opens Expanded with an empty map and a
     * callback that does nothing.
     */
    @JvmField
    val `lambda-3`: @Composable () -> Unit =
        {
            AddDashboardComponentsBottomSheet(
                true,
                persistentMapOf(),
                TalvovioBottomSheetValue.Expanded,
                {},
            )
        }
}
