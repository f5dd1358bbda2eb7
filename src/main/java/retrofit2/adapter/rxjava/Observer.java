package retrofit2.adapter.rxjava;

import java.io.IOException;

import retrofit2.Call;

/**
 * The observer of one subscription. {@link ObservableCall} polls it: a result is handed out once,
 * and the observer counts as completed only after its result has been taken.
 */
final class Observer<T> implements RunningCallObserver<T> {

    private Call<T> call;
    private Result<T> result;
    private boolean resultArrived;
    private Throwable error;

    Observer(Call<T> call) {
        this.call = call;
    }

    synchronized Call<T> getCall() {
        return call;
    }

    synchronized void setCall(Call<T> call) {
        this.call = call;
    }

    @Override
    public synchronized void onResult(Result<T> result) {
        this.result = result;
        this.resultArrived = true;
    }

    @Override
    public synchronized void onCancelled() {
        this.error = new IOException("Canceled");
    }

    /**
     * Returns the result once and then null.
     */
    synchronized Result<T> getResult() {
        Result<T> taken = result;
        result = null;
        return taken;
    }

    synchronized boolean isCompleted() {
        return resultArrived && result == null;
    }

    synchronized Throwable getError() {
        return error;
    }
}
