/*
 * Callback that decrements outer's progress counter through decrementCounter on each call.
 */
package de.talvovio.meincongstar.core.util

internal class ActionWithProgressCounterLaunchIn2(
    private val outer: ActionWithProgressCounter,
) : () -> Unit {
    override fun invoke() {
        outer.progressCounter.decrementCounter()
    }
}
