/*
 * Adapts Retrofit calls into RxJava Observables of Result. Each call gets a RequestKey and is
 * wrapped in an ObservableCall, which is retried on error. Any error left over becomes a
 * Result.error item instead of an onError signal. The key decides whether identical requests share
 * one network execution in RunningCallManager.
 */
package retrofit2.adapter.rxjava;

import android.app.Application;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;

import rx.Observable;

/**
 * A {@linkplain CallAdapter call adapter} which uses RxJava {@link Observable} as its return type.
 *
 * @param <R> Response body type.
 */
public final class ResultCallAdapter<R> implements CallAdapter<Result<R>, Observable<Result<R>>> {

    private final Type responseType;
    private final Converter<ResponseBody, R> responseBodyConverter;
    private final OkHttpClient client;
    private final Application application;

    ResultCallAdapter(Type responseType, Converter<ResponseBody, R> responseBodyConverter, OkHttpClient client, Application application) {
        this.responseType = responseType;
        this.responseBodyConverter = responseBodyConverter;
        this.client = client;
        this.application = application;
    }

    private Observable<Result<R>> callToObservable(Call<R> originalCall) {
        try {
            RequestKey requestKey = getRequestKey(originalCall.request());

            // retry(2) resubscribes up to two more times, but only on onError; errors that
            // ObservableCall emits as Result.error items pass straight through.
            return Observable
                    .create(new ObservableCall<>(originalCall, requestKey, client, responseBodyConverter, application))
                    .retry(2)
                    .onErrorResumeNext(throwable -> Observable.just(Result.error(throwable)));
        } catch (Exception originalException) {
            // A failure while building the key or the ObservableCall becomes a single error item
            // instead of a thrown exception.
            return Observable.just(Result.error(originalException));
        }
    }

    private static RequestKey getRequestKey(Request request) {

        // HTTP Method
        String httpMethod = request.method();

        // URL
        URI uri = request.url().uri();

        // Only GET requests to non-mock hosts share a key; all others get a unique one.
        String parameterCacheKey;
        boolean isGetRequest = "GET".equalsIgnoreCase(httpMethod);
        boolean isMockServerRequest = uri.getHost().equalsIgnoreCase("localhost");

        // GETs to other hosts get a null extra part, so their key depends only on method, URL and
        // Cache-Control. Every other request gets a random UUID, which makes its key unique to
        // this call.
        if (isGetRequest && !isMockServerRequest) {
            parameterCacheKey = null;
        } else {
            parameterCacheKey = UUID.randomUUID().toString();
        }

        // The key is built from the original header, so the same URL with and without
        // stale-while-revalidate gives different keys.
        String cacheControl = request.headers().get("Cache-Control");

        return new RequestKey(httpMethod, uri.toString(), cacheControl, parameterCacheKey);
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public Observable<Result<R>> adapt(Call<Result<R>> call) {
        // The raw cast lets the Call<Result<R>> be handled as Call<R>, matching the converter to R
        // that ObservableCall uses.
        return callToObservable((Call) call);
    }
}
