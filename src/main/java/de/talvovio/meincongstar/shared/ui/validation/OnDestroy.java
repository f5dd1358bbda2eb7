/*
 * A lifecycle observer that runs the given task when its owner is destroyed. It does nothing until
 * it is added to a Lifecycle.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class OnDestroy implements LifecycleObserver {
    private final Runnable task;

    public OnDestroy(Runnable runnable) {
        this.task = runnable;
    }

    /**
     * The task runs on every ON_DESTROY event dispatched to this observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        task.run();
    }
}
