package de.talvovio.meincongstar.features.messageboard.detail

import androidx.compose.runtime.b
import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * Holds the shared composable lambda that shows the loading skeleton of the message detail view.
 */
object `ComposableSingletons$MessageBoardDetailViewKt` {

  /**
   * A single shared instance built once in the object, so the skeleton lambda is not recreated per
   * composition.
   */
  @JvmField
  val skeletonLambda = ComposableLambdaImpl(-1514649789, { composer: b, transition: Int ->
    if (transition and 0xb != 2 || !composer.r()) {
      Skeleton(composer, 0)
    } else {
      composer.u()
    }
  }, false)
}
