/*
 * A process-wide registry that lets identical requests share one network execution: each
 * RequestKey maps to a RunningCall that holds the call and its observers. The first subscriber for
 * a key starts the call on an RxJava IO worker, and later ones just join it. When the call
 * finishes, the entry is removed and the result goes to every observer on that worker thread.
 * Observers can leave, and the call is cancelled when the last one does. Every change to the map
 * synchronizes on the map.
 */
package retrofit2.adapter.rxjava;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class RunningCallManager {

    private static final RunningCallManager INSTANCE = new RunningCallManager();

    /**
     * A concurrent map, yet the compound get-then-put steps still lock on it.
     */
    private final Map<RequestKey, RunningCall<?>> runningCalls;
    /**
     * Set only after a successful install, so a failed attempt is tried again on the next start.
     */
    private final AtomicBoolean securityProviderLoaded = new AtomicBoolean(false);

    private RunningCallManager() {
        runningCalls = new ConcurrentHashMap<>();
    }

    /**
     * Runs the given call; scheduled on the IO scheduler.
     *
     * @param call The call to be run
     */
    private void runScheduledCall(RunningCall call) {
        startRunningCall(call);
    }

    public static RunningCallManager getInstance() {
        return INSTANCE;
    }

    private void loadSecurityProvider(Context context) {
        try {
            // Runs while holding the map lock, so other threads that start or leave calls wait for
            // it.
            ProviderInstaller.installIfNeeded(context);
            securityProviderLoaded.set(true);
        } catch (Exception ignored) {
            // cannot do anything here
        }
    }

    private void startRunningCall(RunningCall<?> call) {
        RequestKey requestKey = call.getRequestKey();

        try {
            // Executes synchronously on the IO thread; any exception, including one from
            // cancellation, is delivered as an error result.
            emitNetworkResult(requestKey, Result.response(call.getCall().execute()));
        } catch (Exception e) {
            emitNetworkResult(requestKey, Result.error(e));
        }
    }

    public void cancelAllRunningCalls() {
        synchronized (runningCalls) {
            for (RunningCall<?> next : runningCalls.values()) {
                for (RunningCallObserver<?> nextObserver : next.getObservers()) {
                    // Observers are told first, then each call is cancelled and all entries
                    // dropped, so a result emitted later for those keys finds no entry and reaches
                    // no one.
                    nextObserver.onCancelled();
                }
                next.getCall().cancel();
            }
            runningCalls.clear();
        }
    }

    public <T> void emitNetworkResult(RequestKey key, Result<T> result) {
        RunningCall<?> runningCall;
        synchronized (runningCalls) {
            // Removing under the lock means each running call's observers are notified only once;
            // a subscriber arriving after this starts a new call.
            runningCall = runningCalls.remove(key);
        }

        if (runningCall != null) {
            for (RunningCallObserver<?> next : runningCall.getObservers()) {
                ((RunningCallObserver<T>) next).onResult(result);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void startRunningCallIfRequired(RequestKey requestKey, Call<T> call,
                                               RunningCallObserver<T> observer, Context context) {
        synchronized (runningCalls) {

            // Install the security provider once, before the first call is started
            if (!securityProviderLoaded.get()) {
                loadSecurityProvider(context);
            }

            RunningCall<T> runningCall = (RunningCall<T>) runningCalls.get(requestKey);

            // Two subscribers with equal keys that arrive before the first call finishes share one
            // execution; one arriving after emitNetworkResult starts a fresh one.
            if (runningCall == null) {
                RunningCall<T> newCall = new RunningCall<>(requestKey, call);
                runningCalls.put(requestKey, newCall);
                // Registered before the call is scheduled, and while the lock is held, so the
                // result cannot be emitted before this observer is listening.
                newCall.getObservers().add(observer);

                Scheduler.Worker worker = Schedulers.io().createWorker();
                worker.schedule(() -> {
                    try {
                        runScheduledCall(newCall);
                    } finally {
                        // Hands the worker's thread back to the IO pool.
                        worker.unsubscribe();
                    }
                });
            } else {
                runningCall.getObservers().add(observer);
            }
        }
    }

    public void unsubscribeFromRunningCall(RequestKey requestKey, RunningCallObserver<?> observer) {
        synchronized (runningCalls) {
            RunningCall<?> call = runningCalls.get(requestKey);
            if (call != null) {
                List<RunningCallObserver<?>> observers = call.getObservers();

                observers.remove(observer);

                // Cancelling makes execute() throw in startRunningCall, and emitNetworkResult then
                // finds no entry for the key, because it was removed here.
                if (observers.isEmpty()) {
                    // no more observers, so cancel this call
                    call.getCall().cancel();
                    runningCalls.remove(requestKey);
                }
            }
        }
    }
}
