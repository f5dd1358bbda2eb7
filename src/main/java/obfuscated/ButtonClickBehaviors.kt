/*
 * Defines fixed lists of button click behaviors and two checks on a behavior list: whether it
 * cancels or dismisses, and whether it moves the pager forward.
 */
package obfuscated

import com.urbanairship.android.layout.property.ButtonClickBehaviorType

val allBehaviors = listOf(
    ButtonClickBehaviorType.CANCEL,
    ButtonClickBehaviorType.DISMISS,
    ButtonClickBehaviorType.PAGER_NEXT,
    ButtonClickBehaviorType.PAGER_PREVIOUS,
    ButtonClickBehaviorType.PAGER_NEXT_OR_DISMISS,
    ButtonClickBehaviorType.PAGER_NEXT_OR_FIRST,
    ButtonClickBehaviorType.PAGER_PAUSE,
    ButtonClickBehaviorType.PAGER_RESUME,
)

/**
 * PAGER_PREVIOUS, PAGER_PAUSE and PAGER_RESUME are left out, so only forward moves count.
 */
val pagerNavigationBehaviors = listOf(
    ButtonClickBehaviorType.PAGER_NEXT,
    ButtonClickBehaviorType.PAGER_NEXT_OR_DISMISS,
    ButtonClickBehaviorType.PAGER_NEXT_OR_FIRST,
)

fun List<ButtonClickBehaviorType>.isDismissing(): Boolean =
    contains(ButtonClickBehaviorType.CANCEL) ||
        contains(ButtonClickBehaviorType.DISMISS)

/**
 * For example, [PAGER_PAUSE, PAGER_NEXT_OR_FIRST] gives true, and an empty list gives false.
 */
fun List<ButtonClickBehaviorType>.containsPagerNavigation(): Boolean =
    any { it in pagerNavigationBehaviors }
