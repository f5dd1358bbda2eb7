package obfuscated

/**
 * A value kept in a [de.talvovio.persistence.DataStore]: every read and write goes to the store.
 */
class StoredValue<T>(
    private val read: () -> T,
    private val write: (T) -> Unit,
) {
    var value: T
        get() = read()
        set(value) = write(value)
}
