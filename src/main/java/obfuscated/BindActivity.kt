package obfuscated

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle

/**
 * Brings the lifecycle of an entry's [owner] up to the state of [activity], or to RESUMED when no
 * activity is given; a lifecycle is never moved down here.
 */
fun bindActivity(owner: ScreenLifecycleOwner, activity: ComponentActivity?) {
    moveUp(owner.lifecycle.currentState, activity, owner::handleLifecycleEvent)
}

fun bindActivity(owner: SavedStateOwner, activity: ComponentActivity?) {
    moveUp(owner.lifecycle.currentState, activity, owner::handleLifecycleEvent)
}

private fun moveUp(current: Lifecycle.State, activity: ComponentActivity?, handle: (Lifecycle.Event) -> Unit) {
    val target = activity?.lifecycle?.currentState ?: Lifecycle.State.RESUMED
    var state = current
    while (state >= Lifecycle.State.CREATED && state < target) {
        val event = Lifecycle.Event.upFrom(state) ?: return
        handle(event)
        state = event.targetState
    }
}
