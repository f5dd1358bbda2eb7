/*
 * Wraps each downstream subscriber in a BackpressureSubscriber that takes unlimited items from
 * upstream, keeps them in a concurrent queue and leaves delivery to a BackpressureDrainManager. An
 * overflow policy decides whether a full buffer drops its oldest item or ends the stream with an
 * error.
 */
package obfuscated;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import rx.exceptions.MissingBackpressureException;
import rx.internal.operators.NotificationLite;
import rx.internal.util.BackpressureDrainManager;

public final class BackpressureOperator<T> implements EventStream.Operator {

    public BackpressureOperator() {
        this.guard = OverflowPolicy.DEFAULT;
    }

    @Override
    public final Object call(Object o) {
        BaseSubscriber child = (BaseSubscriber) o;
        BackpressureSubscriber<T> subscriber = new BackpressureSubscriber<T>(child, this.guard);
        // The wrapper is registered with the child, and its drain manager becomes the child's
        // producer, so the child's requests reach that manager.
        child.add(subscriber);
        child.setProducer(subscriber.drainManager);
        return subscriber;
    }

    public static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, giving one shared operator.
         */
        public static final BackpressureOperator<?> instance = new BackpressureOperator();
    }

    public final OverflowPolicy.ErrorOnOverflow guard;

    public static final class BackpressureSubscriber<T> extends BaseSubscriber<T> implements BackpressureDrainManager.a {

        public final BaseSubscriber<? super T> downstream;
        public final BackpressureDrainManager drainManager;
        public final OverflowPolicy.Strategy emitGuard;
        /**
         * Optional capacity counter: when it is null, onNext skips the capacity loop and queues
         * each item at once.
         */
        public final AtomicLong requested = null;
        /**
         * Flipped only once, by compareAndSet, so a single overflow error reaches downstream; once
         * it is set, a() and onError do nothing.
         */
        public final AtomicBoolean terminated = new AtomicBoolean(false);
        public final OverflowAction onOverflowAction = null;
        public final ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<Object>();

        public BackpressureSubscriber(BaseSubscriber downstream, OverflowPolicy.ErrorOnOverflow guard) {
            this.downstream = downstream;
            this.drainManager = new BackpressureDrainManager(this);
            this.emitGuard = guard;
        }

        @Override
        public final void a() {
            if (!terminated.get()) {
                drainManager.b();
            }
        }

        @Override
        public final void onNext(T t) {
            ConcurrentLinkedQueue<Object> queue = this.queue;
            AtomicLong localRequested = this.requested;
            BackpressureDrainManager manager = this.drainManager;
            if (localRequested != null) {
                // Takes one unit of capacity with a compare-and-set retry: at 3, the swap to 2
                // ends the loop; if another thread changed the count first, the value is read
                // again.
                while (true) {
                    long requestedAmount = localRequested.get();
                    if (requestedAmount <= 0) {
                        // out of capacity: let the overflow strategy drop the oldest queued item
                        boolean success = false;
                        try {
                            if (emitGuard.mayAttemptDrop()) {
                                Object item = queue.poll();
                                // A freed slot is added back before the loop retries. From 0 with
                                // items queued, the oldest item is dropped, the count goes to 1,
                                // and the retry takes it back to 0 for the new item.
                                if (localRequested != null && item != null) {
                                    localRequested.incrementAndGet();
                                }
                                success = item != null;
                            }
                        } catch (MissingBackpressureException mbe) {
                            // Only the first overflow failure unsubscribes and reports; success
                            // stays false, so the new item is dropped.
                            if (terminated.compareAndSet(false, true)) {
                                unsubscribe();
                                downstream.onError(mbe);
                            }
                        }
                        if (onOverflowAction != null) {
                            try {
                                onOverflowAction.call();
                            } catch (Throwable ex) {
                                ExceptionUtils.throwIfFatal(ex);
                                // A non-fatal throw from the overflow action goes to the drain
                                // manager, and the item is dropped.
                                manager.d(ex);
                                return;
                            }
                        }
                        if (!success) {
                            return;
                        }
                    }

                    if (localRequested.compareAndSet(requestedAmount, requestedAmount - 1)) {
                        break;
                    }
                }
            }

            // A null item is swapped for a sentinel, since ConcurrentLinkedQueue rejects null
            // elements.
            if (t == null) {
                t = (T) NotificationLite.b;
            } else {
                Object sentinel = NotificationLite.a;
            }

            queue.offer(t);
            manager.a();
        }

        @Override
        public final void onStart() {
            // Asks upstream for unlimited items; the limit is applied here through the queue and
            // the overflow guard.
            request(Long.MAX_VALUE);
        }

        @Override
        public final void onError(Throwable t) {
            if (!terminated.get()) {
                drainManager.d(t);
                return;
            }
            // ignore additional errors
        }
    }
}
