/*
 * Request body that carries the ID of a data pass to book.
 */
package de.talvovio.meincongstar.features.bookdatapasses.mars

data class BookDataPassRequest (
    val passId: String
)
