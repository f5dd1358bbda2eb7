/*
 * Drives one subscription to a Retrofit request. When the request's Cache-Control carries
 * stale-while-revalidate, it first tries a cache-only copy and emits any hit, then sends the
 * network request with that directive removed. It then joins the shared network call that
 * RunningCallManager keeps under the RequestKey and polls its Observer every 30 ms until there is
 * a result, completion, error or unsubscribe. Requests to localhost are used as given. All others
 * are rebuilt with an X-App-Correlation-Id header and run through RawOkHttpCall with the given
 * factory and converter.
 */
package retrofit2.adapter.rxjava;

import android.content.Context;
import android.os.SystemClock;

import timber.log.Timber;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.RawOkHttpCall;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;

class ObservableCall<T> implements Observable.OnSubscribe<Result<T>> {

    /**
     * A template call that is never executed itself; each subscription clones it, so every
     * subscriber gets its own executable call.
     */
    private final Call<T> okHttpCall;
    private final RequestKey requestKey;
    private final okhttp3.Call.Factory callFactory;
    private final Converter<ResponseBody, T> responseBodyConverter;
    private final Context context;

    ObservableCall(Call<T> originalCall, RequestKey requestKey, okhttp3.Call.Factory callFactory, Converter<ResponseBody, T> responseBodyConverter, Context context) {
        this.requestKey = requestKey;
        this.callFactory = callFactory;
        this.responseBodyConverter = responseBodyConverter;
        this.context = context;

        if (isMockCall(originalCall)) {
            this.okHttpCall = originalCall;
        } else {
            Request.Builder requestBuilder = originalCall.request()
                    .newBuilder();

            // headers(...) returns all values for the name, so an empty list means the caller set
            // none; a caller-set id is kept instead of getting a second value.
            if (originalCall.request().headers("X-App-Correlation-Id").isEmpty()) {
                // Only create ID header if not already existing.
                requestBuilder.addHeader("X-App-Correlation-Id", UUID.randomUUID().toString());
            }
            Request request = requestBuilder
                    .build();

            this.okHttpCall = new RawOkHttpCall<>(callFactory, responseBodyConverter, request);
        }
    }

    private Result<T> getResultFromCache(Call<T> originalCall, String staleWhileRevalidateSeconds) {
        // Only the clone's request is read, to build a separate cache-only call, so the original
        // call's request stays unchanged.
        Call<T> forcedCall = originalCall.clone();
        long startTime = SystemClock.uptimeMillis();

        // Sits outside the try below, so a non-numeric directive value throws
        // NumberFormatException into makeCachedRequestIfRequired, which emits it as an error
        // result.
        int cacheDurationInSeconds = Integer.parseInt(staleWhileRevalidateSeconds);
        // maxStale plus onlyIfCached lets OkHttp answer only from its cache, accepting entries
        // past expiry by up to the given seconds; with stale-while-revalidate=60, a response stale
        // by up to 60 s qualifies. With nothing usable, OkHttp answers 504.
        CacheControl cacheOnlyControl = new CacheControl.Builder()
                .maxStale(cacheDurationInSeconds, TimeUnit.SECONDS)
                .onlyIfCached()
                .build();

        Request.Builder requestBuilder = forcedCall.request().newBuilder();
        requestBuilder.cacheControl(cacheOnlyControl);
        Request request = requestBuilder.build();
        RawOkHttpCall<T> forcedCacheCall = new RawOkHttpCall<>(callFactory, responseBodyConverter, request);

        Response<T> response = null;
        try {
            response = forcedCacheCall.execute();
            Timber.d("Fetching data from HTTP cache took %d ms", SystemClock.uptimeMillis() - startTime);
        } catch (Exception ignored) {
            // Don't care
        }

        // A thrown execution or an unsuccessful (e.g. 504) response gives null, and the caller
        // then emits nothing from the cache.
        if (response != null && response.isSuccessful()) {
            return Result.response(response);
        } else {
            return null;
        }
    }

    private boolean isMockCall(final Call<?> originalCall) {
        // Compared exactly, unlike the case-insensitive localhost check in
        // ResultCallAdapter.getRequestKey.
        return originalCall.request().url().host().equals("localhost");
    }

    private void makeCachedRequestIfRequired(Subscriber<? super Result<T>> subscriber, Observer<T> cachedObserver) {
        try {
            Call<T> originalCall = cachedObserver.getCall();

            // A null value skips the cache step entirely; otherwise the value string is what
            // getResultFromCache parses as seconds.
            String staleWhileRevalidateSeconds = HeaderUtils.getCacheControlDirective(originalCall, "stale-while-revalidate");

            boolean shouldUseCachedData = staleWhileRevalidateSeconds != null;

            if (shouldUseCachedData) {
                Timber.d("Requesting a cached response");

                Result<T> cachedResult = getResultFromCache(originalCall, staleWhileRevalidateSeconds);
                if (cachedResult != null) {
                    // Emitted before the network call starts, so a subscriber can receive two
                    // results: the cached one, then the fresh one.
                    subscriber.onNext(cachedResult);
                }

                // remove stale-while-revalidate from Cache-Control, then replace the observer's call
                CacheControl cacheControl = removeStaleWhileRevalidate(originalCall);

                Request.Builder requestBuilder = originalCall.request().newBuilder();

                requestBuilder.cacheControl(cacheControl);
                Request request = requestBuilder.build();
                // Swapped before call() passes observer.getCall() to RunningCallManager, so the
                // shared network request goes out without stale-while-revalidate.
                cachedObserver.setCall(new RawOkHttpCall<>(callFactory, responseBodyConverter, request));
            }

        } catch (Exception e) {
            subscriber.onNext(Result.error(e));
            subscriber.onCompleted();
            subscriber.unsubscribe();
        }
    }

    private static <R> CacheControl removeStaleWhileRevalidate(Call<R> reloadCall) {
        String cacheControl = reloadCall.request().header("Cache-Control");
        StringBuilder newCacheControls = new StringBuilder();

        if (cacheControl != null) {
            // Keeps every other directive as written; for example,
            // "max-age=60,stale-while-revalidate=30" becomes "max-age=60".
            String[] controls = cacheControl.split(",");
            for (String directive : controls) {
                if (!HeaderUtils.normalize(directive).startsWith("stale-while-revalidate")) {
                    newCacheControls.append(directive).append(",");
                }
            }

            if (newCacheControls.length() > 0) {
                newCacheControls.deleteCharAt(newCacheControls.length() - 1); // remove last comma
            }
        }
        // With no header, or with only the removed directive, the builder stays empty and no
        // directive survives into the new CacheControl.
        return CacheControl.parse(Headers.of("Cache-Control",
                newCacheControls.toString()));
    }


    @Override
    public void call(Subscriber<? super Result<T>> subscriber) {
        // A fresh clone per subscription, because a Call runs only once and a retry in
        // ResultCallAdapter subscribes again.
        Observer<T> observer = new Observer<>(okHttpCall.clone());

        String threadName = Thread.currentThread().getName();

        RunningCallManager callManager = RunningCallManager.getInstance();

        makeCachedRequestIfRequired(subscriber, observer);
        // makeCachedRequestIfRequired unsubscribes on failure, and in that case no network call is
        // started.
        if (subscriber.isUnsubscribed()) {
            return;
        }

        // Either schedules the request on the IO scheduler or attaches this observer to a call
        // already running under the same key.
        callManager.startRunningCallIfRequired(requestKey, observer.getCall(), observer, context);

        while (true) {

            // If subscriber Unsubscribed then immediately exit this thread.
            if (subscriber.isUnsubscribed()) {
                // Leaves the shared call only while it is still pending; once the manager has
                // emitted a result, that call is already gone from its map.
                if (!observer.isCompleted() && observer.getError() == null) {
                    // Remove this observer; the call is cancelled once no observers are left
                    callManager.unsubscribeFromRunningCall(requestKey, observer);
                }
                break;
            }

            // Filled from the manager's IO thread; null means nothing new yet.
            Result<T> newContent = observer.getResult();

            // Notify the subscriber about the available content.
            if (newContent != null) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(newContent);
                }
            }

            // Exit at this point when observer has completed.
            if (observer.isCompleted()) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
                break;
            }

            // Pass on error if observer has completed with error.
            Throwable error = observer.getError();
            if (error != null) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(Result.error(error));
                    subscriber.onCompleted();
                }
                break;
            }

            // Waiting for further updates from the running call.
            try {
                // Blocks the subscribing thread and polls every 30 ms; an interrupt only cuts one
                // wait short, and the loop goes on.
                Thread.sleep(30);
            } catch (InterruptedException ignore) {
            }

        }

        // Clear thread interrupted state if any.
        Thread.interrupted();
    }
}
