/*
 * Treats any status from 200 to 299 as success, using integer division.
 */
package obfuscated;

public final class HttpStatus {
    public static boolean isSuccess(int code) {
        return code / 100 == 2;
    }
}
