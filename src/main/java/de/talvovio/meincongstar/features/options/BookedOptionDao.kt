package de.talvovio.meincongstar.features.options

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.database.ListDao
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable

/**
 * The options booked on the selected contract.
 */
@ApplicationScope
@Singleton
class BookedOptionDao @Inject constructor() : ListDao<BookedOption>() {

    /**
     * The booking of the option with the given id (the options list passes the option's id), and
     * each later version of it; null while the list holds none.
     */
    fun getItemObservableById(id: Int): Observable<BookedOption?> =
        listItemsObservable().map { bookings -> bookings.firstOrNull { it.optionId == id.toString() } }
}
