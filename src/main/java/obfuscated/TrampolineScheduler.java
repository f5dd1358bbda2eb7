/*
 * Provides one shared scheduler whose workers run each task synchronously on the thread that calls
 * schedule, returning Handles.EMPTY because nothing is left pending.
 */
package obfuscated;

public final class TrampolineScheduler extends WorkScheduler {
    @Override
    public final WorkScheduler.Worker createWorker() {
        return new TrampolineWorker();
    }

    /**
     * The private constructor below leaves this as the only instance.
     */
    public static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    private TrampolineScheduler() {
    }

    // Runs each scheduled task immediately on the calling thread.
    public final class TrampolineWorker extends WorkScheduler.Worker {
        /**
         * Only tracks the worker's disposed state; schedule neither checks it nor adds to it.
         */
        public final CompositeHandle composite = new CompositeHandle();

        @Override
        public final TaskHandle schedule(Task task) {
            // Any exception from task.call propagates directly to the caller of schedule.
            task.call();
            return Handles.EMPTY;
        }

        @Override
        public final boolean isDisposed() {
            return composite.isDisposed();
        }

        @Override
        public final void dispose() {
            composite.dispose();
        }

    }
}
