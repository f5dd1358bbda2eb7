/*
 * Runnable that passes one fixed state value to every callback in a LinkedHashSet, in the set's
 * insertion order, each time it runs.
 */
package obfuscated;

import java.util.Iterator;
import java.util.LinkedHashSet;

public final class CameraCallbackNotifier implements Runnable {

    public final LinkedHashSet callbacks;
    public final int state;

    public CameraCallbackNotifier(LinkedHashSet callbacks, int state) {
        this.callbacks = callbacks;
        this.state = state;
    }

    @Override
    public final void run() {
        LinkedHashSet linkedHashSet = this.callbacks;

        // The loop walks the live set, not a copy. Adding or removing callbacks during the loop
        // makes the fail-fast iterator throw.
        Iterator iterator = linkedHashSet.iterator();

        while (iterator.hasNext()) {
            ((androidx.camera.camera2.internal.p) iterator.next()).f(this.state);
        }
    }
}
