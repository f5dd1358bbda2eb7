/*
 * Plugs into Retrofit as a call adapter factory that recognises Observable<Result<T>> return
 * types, resolves T and fetches Retrofit's response body converter for it. That converter goes,
 * together with the OkHttp client and the Application given at construction, into a
 * ResultCallAdapter.
 */
package retrofit2.adapter.rxjava;

import android.app.Application;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

import rx.Observable;

/**
 * Hands out a {@link ResultCallAdapter} for service methods returning
 * {@code Observable<Result<T>>}; other return types are left to the other factories.
 */
public final class ResultCallAdapterFactory extends CallAdapter.Factory {

    private final OkHttpClient client;
    private final Application application;

    public ResultCallAdapterFactory(OkHttpClient client, Application application) {
        this.client = client;
        this.application = application;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // A raw Observable without a type argument is declined as well, leaving it to other
        // factories.
        if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // An Observable of any other type fails here instead of being left to other factories;
        // e.g. Observable<User> throws.
        if (getRawType(observableType) != Result.class || !(observableType instanceof ParameterizedType)) {
            throw new IllegalStateException("Observable return type must be Observable<Result<T>>");
        }
        Type responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
        Converter<ResponseBody, Object> converter = retrofit.responseBodyConverter(responseType, annotations);
        return new ResultCallAdapter<>(responseType, converter, client, application);
    }
}
