package obfuscated

/**
 * putEntry returns the resulting map, so calls can be chained.
 */
public interface MutableKeyValueMap<K : Any?, V : Any?> : KeyValueMap<K, V> {
    /**
     * Puts [value] under [key].
     *
     * @param key The key to insert or overwrite.
     * @param value The associated value.
     * @return The resulting map.
     */
    public fun putEntry(key: K, value: V): MutableKeyValueMap<K, V>
}
