/*
 * A lifecycle observer that runs the given task when its owner stops. It does nothing until it is
 * added to a Lifecycle.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class OnStop implements LifecycleObserver {
    private final Runnable task;

    public OnStop(Runnable runnable) {
        this.task = runnable;
    }

    /**
     * Fires on every stop, so the task may run several times over one owner's life.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        task.run();
    }
}
