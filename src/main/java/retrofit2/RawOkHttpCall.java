/*
 * Wraps one prepared OkHttp request as a Retrofit Call, so it can run synchronously or with a
 * callback and yield a Retrofit Response. Both paths end in parseResponse, which turns the raw
 * response into an error with a buffered body, an empty success, or a success with the converted
 * body. The OkHttp call is created once in the constructor; clone builds a fresh wrapper from the
 * same factory, converter and request, since an OkHttp call can be executed only once.
 */
package retrofit2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Timeout;

/**
 * A Retrofit {@link Call} for a request that is already built: it runs the request through the
 * call factory and converts a successful body with the given converter.
 */
public final class RawOkHttpCall<T> implements Call<T> {

    private final okhttp3.Call.Factory callFactory;
    private final Converter<ResponseBody, T> responseBodyConverter;
    private final Request request;
    private final okhttp3.Call rawCall;

    public RawOkHttpCall(okhttp3.Call.Factory callFactory, Converter<ResponseBody, T> responseBodyConverter, Request request) {
        this.callFactory = callFactory;
        this.responseBodyConverter = responseBodyConverter;
        this.request = request;
        // Created up front so that isExecuted, cancel and timeout act on this same call even
        // before it runs.
        this.rawCall = callFactory.newCall(request);
    }

    @Override
    public Response<T> execute() throws IOException {
        return parseResponse(rawCall.execute());
    }

    @Override
    public void enqueue(Callback<T> callback) {
        rawCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(RawOkHttpCall.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response rawResponse) {
                Response<T> response;
                try {
                    response = parseResponse(rawResponse);
                } catch (Throwable t) {
                    // A failed conversion is reported to the callback as a failure instead of
                    // being thrown on OkHttp's callback thread.
                    callback.onFailure(RawOkHttpCall.this, t);
                    return;
                }
                callback.onResponse(RawOkHttpCall.this, response);
            }
        });
    }

    /**
     * Error bodies are buffered and handed on unconverted; 204 and 205 carry no body.
     */
    private Response<T> parseResponse(okhttp3.Response rawResponse) throws IOException {
        ResponseBody rawBody = rawResponse.body();
        int code = rawResponse.code();
        // Any status outside 200 to 299 takes this branch, e.g. 404 or 304.
        if (code < 200 || code >= 300) {
            try {
                Buffer buffer = new Buffer();
                MediaType contentType = null;
                if (rawBody != null) {
                    // The whole body is read into memory before the raw body is closed, so the
                    // error body stays readable afterwards.
                    rawBody.source().readAll(buffer);
                    contentType = rawBody.contentType();
                }
                return Response.error(ResponseBody.create(buffer, contentType, buffer.size()), rawResponse);
            } finally {
                if (rawBody != null) {
                    rawBody.close();
                }
            }
        }
        // A missing raw body is also treated as an empty success.
        if (code == 204 || code == 205 || rawBody == null) {
            if (rawBody != null) {
                rawBody.close();
            }
            return Response.success(null, rawResponse);
        }
        try {
            return Response.success(responseBodyConverter.convert(rawBody), rawResponse);
        } finally {
            // The raw body is closed whether the conversion succeeded or threw.
            rawBody.close();
        }
    }

    @Override
    public boolean isExecuted() {
        return rawCall.isExecuted();
    }

    @Override
    public void cancel() {
        rawCall.cancel();
    }

    @Override
    public boolean isCanceled() {
        return rawCall.isCanceled();
    }

    @Override
    public Call<T> clone() {
        return new RawOkHttpCall<>(callFactory, responseBodyConverter, request);
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Timeout timeout() {
        return rawCall.timeout();
    }
}
