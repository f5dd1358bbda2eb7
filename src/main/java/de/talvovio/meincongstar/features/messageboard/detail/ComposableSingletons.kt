package de.talvovio.meincongstar.features.messageboard.detail

import androidx.compose.runtime.Composable

/**
 * Holds the shared composable lambda that shows the loading skeleton of the message detail view.
 */
object `ComposableSingletons$MessageBoardDetailViewKt` {

  /**
   * A single shared instance built once in the object, so the skeleton lambda is not recreated per
   * composition.
   */
  @JvmField
  val skeletonLambda: @Composable () -> Unit = {
    MessageBoardDetailViewSkeleton()
  }
}
