/*
 * Phantom reference to a tracked object, registered with a queue, that also carries a set and a
 * cleanup action. A phantom reference's get always returns null, so these fields are the only data
 * reachable once the queue hands the reference back.
 */
package obfuscated;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

public final class CleanupReference extends PhantomReference {
    public final Set trackedResources;
    public final Runnable cleanupAction;

    public CleanupReference(TrackedObject referent, ReferenceQueue queue, Set trackedResources, CleanupTask cleanupAction) {
        super(referent, queue);
        this.trackedResources = trackedResources;
        this.cleanupAction = cleanupAction;
    }
}
