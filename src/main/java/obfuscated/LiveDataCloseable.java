/*
 * Lets a ValidatedLiveData act as a Closeable: closing the wrapper calls release() on the wrapped
 * object.
 */
package obfuscated;

import de.talvovio.validation.ValidatedLiveData;

import java.io.Closeable;

import kotlin.jvm.internal.Intrinsics;

public final class LiveDataCloseable implements Closeable {
    public final ValidatedLiveData liveData;

    public LiveDataCloseable(ValidatedLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void close() {
        ValidatedLiveData liveData = this.liveData;
        // A wrapper built with null fails here with a NullPointerException before release is
        // reached.
        Intrinsics.checkNotNullParameter(liveData, "this$0");

        liveData.release();
    }
}
