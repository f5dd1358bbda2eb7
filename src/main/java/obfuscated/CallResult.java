package obfuscated;

import retrofit2.Response;

/**
 * The outcome of a shared remote call: the response, or the error that ended it. A result with
 * neither stands for a call that was cancelled.
 */
public final class CallResult<T> {

    private final Response<T> response;
    private final Throwable error;

    public CallResult(Response<T> response, Throwable error) {
        this.response = response;
        this.error = error;
    }

    public Response<T> response() {
        return response;
    }

    public Throwable error() {
        return error;
    }
}
