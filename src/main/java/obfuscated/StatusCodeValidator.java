/*
 * Singleton verifier that accepts exactly the integers 0 through 3. For example, 2 passes, while
 * -1 and 4 fail.
 */
package obfuscated;

public final class StatusCodeValidator implements ValueVerifier {
    public static final StatusCodeValidator INSTANCE;

    @Override
    public final boolean isInRange(int i) {
        if (i == 0 || i == 1 || i == 2 || i == 3) {
            return true;
        }
        return false;
    }

    private StatusCodeValidator() {
    }

    static {
        INSTANCE = new StatusCodeValidator();
    }
}
