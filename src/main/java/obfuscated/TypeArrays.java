/*
 * Returns the shared ALL_ENTRIES array when the config is enabled, otherwise a new one-element
 * array holding SINGLE_ENTRY.
 */
package obfuscated;

public final class TypeArrays {

    private TypeArrays() {
        // utility class
    }

    public static TypeEntry[] typesFor(ModelConfig config) {
        if (config.isEnabled()) {
            return TypeEntries.ALL_ENTRIES;
        }

        return new TypeEntry[] { TypeEntries.SINGLE_ENTRY };
    }
}
