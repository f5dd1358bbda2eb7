/*
 * RequestHandler subclass whose onResult ignores every request it receives.
 */
package obfuscated;

public class NoOpRequestListener extends RequestHandler {
    @Override
    public void onResult(Request request) {
    }
}
