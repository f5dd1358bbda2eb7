/*
 * Response listener for a CollectDispatcher. It writes log messages and each response's status
 * code and message to the Tealium logger under a fixed tag.
 */
package obfuscated;

import com.tealium.collectdispatcher.CollectDispatcher;
import com.tealium.core.Logger;

public final class CollectDispatcherCallback implements DispatchResponseListener {

    /**
     * The dispatcher this listener reports for; it is set once in the constructor.
     */
    public final CollectDispatcher dispatcher;

    public CollectDispatcherCallback(CollectDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void logMessage(String message) {
        Intrinsics.f(message, "message");
        Logger.a_4.a("Tealium-CollectDispatcher-1.1.1", message);
    }

    @Override
    public final void onResponse(int statusCode, String message) {

        // The code and message are logged together for every response, before the status code is
        // checked.
        Logger.a_4.a("Tealium-CollectDispatcher-1.1.1", "status code: " + statusCode + ", message: " + message);

        if (statusCode == 200) {
            this.dispatcher.getClass();
            return;
        }
        this.dispatcher.getClass();
    }
}
