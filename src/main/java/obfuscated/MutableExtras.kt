/*
 * A CreationExtras that copies another instance's entries at construction, then supports put and
 * unchecked typed get by key.
 */
package obfuscated

internal class MutableExtras(initialExtras: CreationExtras = CreationExtras.Empty) : CreationExtras() {
    override fun <T> get(key: Key<T>): T? {
        return extras.get(key) as T?
    }

    fun <T> put(key: Key<T>, value: T?) {
        extras.put(key, value)
    }

    init {
        extras.putAll(initialExtras.extras)
    }
}
