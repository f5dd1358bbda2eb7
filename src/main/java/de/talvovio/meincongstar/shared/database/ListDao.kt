package de.talvovio.meincongstar.shared.database

import j.a.a
import rx.d
import rx.schedulers.Schedulers
import rx.subjects.c

/**
 * Abstract data access object keeping a list of entities in a subject.
 *
 * There are methods provided for replacing or clearing the entities
 * and methods for accessing the entities of this instance
 */
abstract class ListDao<T> : Dao {

    var subject: c<List<T>> = c.s0(mutableListOf())

    /**
     * Re-emits the current list to all observers
     */
    override fun updateObservers() {
        // Passes the current list back in unchanged, so observers see it again after the
        // WithoutUpdatingObservers setters.
        subject.e(subject.u0())
    }

    override fun wipeContractData() {
        subject.x0(mutableListOf())
    }

    override fun wipeOnLogout() {
        a.k("wipeOnLogout")
        subject.x0(mutableListOf())
    }

    fun setItemWithoutUpdatingObservers(instance: T) {
        subject.x0(listOf(instance))
    }

    fun clear() {
        subject.x0(mutableListOf())
    }

    fun setItemsWithoutUpdatingObservers(data: Collection<T>) {
        a.k("createList %s", data)
        // Copies data into a new list, so later changes to the caller's collection don't alter the
        // stored list.
        subject.x0(mutableListOf<T>().apply { addAll(data) })
    }

    fun addItemWithoutUpdatingObservers(item: T) {
        // A null current value counts as empty, and the result is a new list.
        subject.x0((subject.u0()
                ?: listOf()).toMutableList() + item)
    }

    /**
     * Returns a snapshot of the saved list items
     */
    fun listItems(): List<T> {
        return subject.u0()
    }

    /**
     * This method will return all list items as observable, subscribed on the io scheduler.
     */
    fun listItemsObservable(): d<List<T>> {
        return subject.O().d0(Schedulers.io())
    }
}
