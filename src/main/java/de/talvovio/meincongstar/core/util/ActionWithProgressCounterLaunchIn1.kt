/*
 * Callback that increments outer's progress counter through incrementCounter on each call.
 */
package de.talvovio.meincongstar.core.util

internal class ActionWithProgressCounterLaunchIn1(
    private val outer: ActionWithProgressCounter,
) : () -> Unit {
    override fun invoke() {
        outer.progressCounter.incrementCounter()
    }
}
