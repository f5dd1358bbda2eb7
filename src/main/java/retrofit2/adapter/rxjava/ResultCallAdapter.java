package retrofit2.adapter.rxjava;

import android.app.Application;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.UUID;

import okhttp3.b0;
import okhttp3.x;
import okhttp3.y;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;

import rx.d;

/**
 * A {@linkplain CallAdapter call adapter} which uses RxJava {@link d} as its return type.
 *
 * @param <R> Response body type.
 */
public final class ResultCallAdapter<R> implements CallAdapter<Result<R>, d<Result<R>>> {

    private final Type responseType;
    private final Converter<b0, R> responseBodyConverter;
    private final x client;
    private final Application application;

    ResultCallAdapter(Type responseType, Converter<b0, R> responseBodyConverter, x client, Application application) {
        this.responseType = responseType;
        this.responseBodyConverter = responseBodyConverter;
        this.client = client;
        this.application = application;
    }

    private d<Result<R>> callToObservable(Call<R> originalCall) {
        // A failure while building the key or the ObservableCall is returned as an error Result,
        // not thrown.
        try {
            RequestKey requestKey = getRequestKey(originalCall.request());

            return d
                    .k(new ObservableCall<>(originalCall, requestKey, client, responseBodyConverter, application))
                    .N(2)
                    .Q(throwable -> d.E(Result.error(throwable)));
        } catch (Exception originalException) {
            return d.E(Result.error(originalException));
        }
    }

    /**
     * Method, URL and Cache-Control all go into the key, so GETs that differ only in Cache-Control
     * get separate keys.
     */
    private static RequestKey getRequestKey(y request) {

        // HTTP Method
        String httpMethod = request.h();

        // URL
        URI uri = request.k().s();

        // Only GET requests to non-mock hosts share a key; all others get a unique one.
        String parameterCacheKey;
        boolean isGetRequest = "GET".equalsIgnoreCase(httpMethod);
        boolean isMockServerRequest = uri.getHost().equalsIgnoreCase("localhost");

        // Non-GET and localhost requests get a fresh random value per request. GETs to other hosts
        // leave it null.
        if (isGetRequest && !isMockServerRequest) {
            parameterCacheKey = null;
        } else {
            parameterCacheKey = UUID.randomUUID().toString();
        }

        String cacheControl = request.f().a("Cache-Control");

        return new RequestKey(httpMethod, uri.toString(), cacheControl, parameterCacheKey);
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public d<Result<R>> adapt(Call<Result<R>> call) {
        // A raw cast, because callToObservable takes Call<R> while this method receives
        // Call<Result<R>>.
        return callToObservable((Call) call);
    }
}
