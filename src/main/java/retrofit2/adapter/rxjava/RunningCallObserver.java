package retrofit2.adapter.rxjava;

/**
 * Receives the outcome of a running call that it joined through {@link RunningCallManager}.
 */
interface RunningCallObserver<T> {

    void onResult(Result<T> result);

    void onCancelled();
}
