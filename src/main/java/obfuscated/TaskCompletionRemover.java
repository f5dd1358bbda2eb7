/*
 * Completion listener that, when its task finishes, removes its own completion key from the
 * tracker's pending collection while holding the tracker's lock.
 */
package obfuscated;

public final class TaskCompletionRemover implements CompletionListener {
    public final TaskTracker owner;
    public final TaskCompletion key;

    public TaskCompletionRemover(TaskTracker tracker, TaskCompletion completion) {
        this.owner = tracker;
        this.key = completion;
    }

    @Override
    public final void onComplete(PendingTask task) {
        TaskTracker tracker = this.owner;
        TaskCompletion completion = this.key;

        synchronized (tracker.lock) {
            // The task argument is not used; the key captured at construction decides what is
            // removed.
            tracker.pendingCompletions.remove(completion);
        }
    }
}
