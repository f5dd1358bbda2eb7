package de.talvovio.meincongstar.features.bookdatapasses.mars

/**
 * Answer of booking a data pass. A successful status is the booking; the older app reads
 * nothing from the body.
 */
class BookDataPassResponse
