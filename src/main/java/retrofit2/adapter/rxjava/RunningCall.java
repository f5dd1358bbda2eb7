/*
 * Pairs a request key with the Call serving it and the observers awaiting its result. The observer
 * list is copy-on-write, so iterating it is unaffected by concurrent additions or removals.
 */
package retrofit2.adapter.rxjava;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

/**
 * One network call in flight and the observers waiting for its result.
 */
final class RunningCall<T> {

    private final RequestKey requestKey;
    private final Call<T> call;
    private final List<RunningCallObserver<?>> observers = new CopyOnWriteArrayList<>();

    RunningCall(RequestKey requestKey, Call<T> call) {
        this.requestKey = requestKey;
        this.call = call;
    }

    RequestKey getRequestKey() {
        return requestKey;
    }

    Call<T> getCall() {
        return call;
    }

    List<RunningCallObserver<?>> getObservers() {
        return observers;
    }
}
