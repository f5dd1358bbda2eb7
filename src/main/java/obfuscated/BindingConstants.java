/*
 * An empty final class that declares no members.
 */
package obfuscated;

public final class BindingConstants {
}
