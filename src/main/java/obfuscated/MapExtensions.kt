package obfuscated

/**
 * A copy of this map that keeps its order.
 */
fun <K, V> Map<K, V>.toLinkedHashMap(): LinkedHashMap<K, V> = LinkedHashMap(this)
