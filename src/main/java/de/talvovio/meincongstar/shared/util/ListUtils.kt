/*
 * List helpers for Java callers: a search with an RxJava predicate, a filter, and emptiness
 * checks.
 */
package de.talvovio.meincongstar.shared.util

import rx.functions.Func1

object ListUtils {

    /** The first element the predicate accepts; null when none does. */
    @JvmStatic
    fun <T> find(list: List<T>, predicate: Func1<in T, Boolean>): T? = list.firstOrNull { predicate.call(it) }

    @JvmStatic
    fun <T> filter(list: List<T>, predicate: (T) -> Boolean): List<T> = list.filter(predicate)

    @JvmStatic
    fun isEmpty(list: Collection<*>): Boolean = list.isEmpty()

    /**
     * True for a null collection as well as an empty one.
     */
    @JvmStatic
    fun isNullOrEmpty(list: Collection<*>?): Boolean = list.isNullOrEmpty()
}
