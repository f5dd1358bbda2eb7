/*
 * Joins a coroutine context holder and an element collection, and adds a ListKeyHolder.
 */
package obfuscated

interface MutableKeyedList<E> : CoroutineContextHolder, ElementCollection<E> {
    val keyHolder: ListKeyHolder
}
