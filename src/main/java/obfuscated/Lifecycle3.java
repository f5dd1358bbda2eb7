/*
 * Callback contract with start, stop and destroy hooks for an implementing component.
 */
package obfuscated;

public interface Lifecycle3 {
    void onDestroy();

    void start();

    void stop();
}
