/*
 * A lifecycle observer that runs the given task when its owner starts. It does nothing until it is
 * added to a Lifecycle.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class OnStart implements LifecycleObserver {
    private final Runnable task;

    public OnStart(Runnable runnable) {
        this.task = runnable;
    }

    /**
     * Fires on every start, including restarts after a stop, so the task must tolerate repeated
     * calls.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        task.run();
    }
}
