package de.talvovio.meincongstar.core.ui.components

import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether a card shows its loading placeholder (skeleton), from whether it is [loading] and
 * whether its last load brought data ([hasData], null before the first load ended).
 */
class SkeletonHandler @Inject constructor() {

    val loading = MutableStateFlow(false)

    val hasData = MutableStateFlow<Boolean?>(null)

    fun skeletonVisible(): DerivedStateFlow<Boolean> =
        combineStates(loading, hasData) { isLoading, data -> showSkeleton(isLoading, data, data == null) }

    companion object {
        /**
         * Skeleton shows on an initial load without data, or while loading with data true.
         */
        val showSkeleton: (Boolean, Boolean?, Boolean) -> Boolean = { isLoading, data, isInitial ->
            val initialLoadingWithoutData = data == null && isInitial && isLoading
            val loadingWithData = isLoading && data == true

            initialLoadingWithoutData || loadingWithData
        }
    }
}
