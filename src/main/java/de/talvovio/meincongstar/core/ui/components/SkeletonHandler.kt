package de.talvovio.meincongstar.core.ui.components

object SkeletonHandler {
    /**
     * Skeleton shows on an initial load without data, or while loading with data true.
     */
    val showSkeleton: (Boolean, Boolean?, Boolean) -> Boolean = { isLoading, data, isInitial ->
        val initialLoadingWithoutData = data == null && isInitial && isLoading
        val loadingWithData = isLoading && data == true

        initialLoadingWithoutData || loadingWithData
    }
}
