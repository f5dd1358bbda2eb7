package de.talvovio.meincongstar.shared.database

import rx.Observable as d
import rx.schedulers.Schedulers
import timber.log.Timber as a

/**
 * Abstract data access object keeping a list of entities in a subject.
 *
 * There are methods provided for replacing or clearing the entities
 * and methods for accessing the entities of this instance
 */
abstract class ListDao<T> : Dao {

    var subject: DaoSubject<List<T>> = DaoSubject.create(mutableListOf())

    /**
     * Re-emits the current list to all observers
     */
    override fun updateObservers() {
        // Passes the current list back in unchanged, so observers see it again after the
        // WithoutUpdatingObservers setters.
        subject.onNext(subject.value)
    }

    override fun wipeContractData() {
        subject.setValueWithoutUpdatingObservers(mutableListOf())
    }

    override fun wipeOnLogout() {
        a.d("wipeOnLogout")
        subject.setValueWithoutUpdatingObservers(mutableListOf())
    }

    fun setItemWithoutUpdatingObservers(instance: T) {
        subject.setValueWithoutUpdatingObservers(listOf(instance))
    }

    fun clear() {
        subject.setValueWithoutUpdatingObservers(mutableListOf())
    }

    fun setItemsWithoutUpdatingObservers(data: Collection<T>) {
        a.d("createList %s", data)
        // Copies data into a new list, so later changes to the caller's collection don't alter the
        // stored list.
        subject.setValueWithoutUpdatingObservers(mutableListOf<T>().apply { addAll(data) })
    }

    fun addItemWithoutUpdatingObservers(item: T) {
        // A null current value counts as empty, and the result is a new list.
        subject.setValueWithoutUpdatingObservers((subject.value
                ?: listOf()).toMutableList() + item)
    }

    /**
     * Returns a snapshot of the saved list items
     */
    fun listItems(): List<T> {
        return subject.value
    }

    /**
     * This method will return all list items as observable, subscribed on the io scheduler.
     */
    fun listItemsObservable(): d<List<T>> {
        return subject.asObservable().subscribeOn(Schedulers.io())
    }
}
