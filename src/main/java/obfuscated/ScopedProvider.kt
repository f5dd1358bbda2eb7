/*
 * A Provider that can also open a new Session on request.
 */
package obfuscated

public interface ScopedProvider : Provider {
    public fun createSession(): Session
}
