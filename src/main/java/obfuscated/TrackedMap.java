/*
 * Map that can be sealed and unsealed, plus an empty nested abstract base type.
 */
package obfuscated;

import java.util.Map;

public interface TrackedMap<K, V> extends Map<K, V> {
    void seal();

    void unseal();

    abstract class Base<T extends TrackedMap<K, V>, K, V> {}
}
