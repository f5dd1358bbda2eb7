package de.talvovio.meincongstar.features.options

import rx.functions.Func1

/**
 * Texts made from lists, e.g. the titles of several footnotes in one dialog.
 */
object ListMapper {

    /** The texts [mapper] gives for [items], one line each. */
    @JvmStatic
    fun <T> map(mapper: Func1<T, String>, items: Collection<T>): String =
        items.joinToString("\n") { mapper.call(it) }
}
