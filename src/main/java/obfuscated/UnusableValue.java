/*
 * Overrides equals and hashCode with bodies that throw on any call.
 */
package obfuscated;

public final class UnusableValue {
    @Override
    public final boolean equals(Object o) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
