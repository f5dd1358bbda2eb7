/*
 * Iterator over one element. next and previous move currentIndex by one, after hasNext or
 * hasPrevious allows it, and always return the same element.
 */
package obfuscated

import java.util.NoSuchElementException

/**
 * [ListIterator] over a list that holds a single element.
 */
class ListIteratorImpl<out E>(index: Int, element: E) : IndexedListIterator<E>(index, 1) {
    val current: E = element

    override fun next(): E {
        if (!hasNext()) throw NoSuchElementException()
        currentIndex++
        return current
    }

    override fun previous(): E {
        if (!hasPrevious()) throw NoSuchElementException()
        currentIndex--
        return current
    }
}
