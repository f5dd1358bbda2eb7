/*
 * Adapts calls whose declared return type is a CompletableFuture. create returns null when
 * retrofit2.b.e gives anything but CompletableFuture for the type, a ResponseAdapter when the
 * inner type maps to HttpResponse, and a BodyAdapter otherwise. Each adapter wraps the call in a
 * CallFuture, enqueues a callback that completes that future, and returns the future before any
 * response arrives. The body path fails the future when response.raw.h() is false, while the
 * response path completes with every response. Cancelling the future with interruption also
 * cancels the call.
 */
package obfuscated;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

import retrofit2.HttpException;

@IgnoreJRERequirement
public final class CompletableFutureCallAdapterFactory extends CallConverter.Factory {
    public static final CompletableFutureCallAdapterFactory INSTANCE = new CompletableFutureCallAdapterFactory();

    @IgnoreJRERequirement
    public static final class BodyAdapter<R> implements CallConverter<R, CompletableFuture<R>> {
        public final Type type;

        public BodyAdapter(Type type) {
            this.type = type;
        }

        @Override
        public Type responseType() {
            return this.type;
        }

        @Override
        public CompletableFuture<R> adapt(HttpCall call) {
            // The future exists before enqueue so the callback has a target; it completes later
            // from onResponse or onFailure.
            CallFuture callFuture = new CallFuture(call);
            call.enqueue(new BodyCallback(callFuture));
            return callFuture;
        }

        @IgnoreJRERequirement
        public final class BodyCallback implements CallListener<R> {
            public final CompletableFuture<R> future;

            public BodyCallback(CallFuture callFuture) {
                this.future = callFuture;
            }

            @Override
            public void onResponse(RemoteCall<R> remoteCall, HttpResponse<R> response) {
                if (response.raw.h()) {
                    this.future.complete(response.body);
                } else {
                    // When response.raw.h() is false the future fails with an HttpException built
                    // from the response, and body is not delivered.
                    this.future.completeExceptionally(new HttpException(response));
                }
            }

            @Override
            public void onFailure(RemoteCall<R> remoteCall, Throwable throwable) {
                this.future.completeExceptionally(throwable);
            }
        }
    }

    @IgnoreJRERequirement
    public static final class ResponseAdapter<R> implements CallConverter<R, CompletableFuture<HttpResponse<R>>> {
        public final Type type;

        public ResponseAdapter(Type type) {
            this.type = type;
        }

        @Override
        public Type responseType() {
            return this.type;
        }

        @Override
        public CompletableFuture<HttpResponse<R>> adapt(HttpCall call) {
            CallFuture callFuture = new CallFuture(call);
            call.enqueue(new ResponseCallback(callFuture));
            return callFuture;
        }

        @IgnoreJRERequirement
        public final class ResponseCallback implements CallListener<R> {
            public final CompletableFuture<HttpResponse<R>> future;

            public ResponseCallback(CallFuture callFuture) {
                this.future = callFuture;
            }

            @Override
            public void onResponse(RemoteCall<R> remoteCall, HttpResponse<R> response) {
                // Completes with the response whatever response.raw.h() returns, so callers see
                // failed responses as normal results.
                this.future.complete(response);
            }

            @Override
            public void onFailure(RemoteCall<R> remoteCall, Throwable throwable) {
                this.future.completeExceptionally(throwable);
            }
        }
    }

    @IgnoreJRERequirement
    public static final class CallFuture<T> extends CompletableFuture<T> {
        /**
         * Kept so cancel can reach the call; set once in the constructor.
         */
        public final RemoteCall<?> call;

        public CallFuture(HttpCall call) {
            this.call = call;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // cancel(false) marks only the future as cancelled and leaves the call running;
            // cancel(true) cancels the call first.
            if (mayInterruptIfRunning) {
                this.call.cancel();
            }
            return super.cancel(mayInterruptIfRunning);
        }
    }

    @Override
    @Nullable
    public CallConverter<?, ?> create(Type returnType, Annotation[] annotations, RestClient client) {
        if (retrofit2.b.e(returnType) != CompletableFuture.class) {
            return null;
        }
        // A CompletableFuture return type that is not a ParameterizedType reaches the exception at
        // the end.
        if (returnType instanceof ParameterizedType) {
            Type innerType = retrofit2.b.d(0, (ParameterizedType) returnType);
            if (retrofit2.b.e(innerType) != HttpResponse.class) {
                return new BodyAdapter(innerType);
            }
            // An inner type that b.e maps to HttpResponse must itself be a ParameterizedType;
            // otherwise the IllegalStateException below is thrown.
            if (innerType instanceof ParameterizedType) {
                return new ResponseAdapter(retrofit2.b.d(0, (ParameterizedType) innerType));
            }
            throw new IllegalStateException("Response must be parameterized as Response<Foo> or Response<? extends Foo>");
        }
        throw new IllegalStateException("CompletableFuture return type must be parameterized as CompletableFuture<Foo> or CompletableFuture<? extends Foo>");
    }
}
