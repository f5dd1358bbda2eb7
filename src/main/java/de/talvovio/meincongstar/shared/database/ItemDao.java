package de.talvovio.meincongstar.shared.database;

import androidx.annotation.Nullable;

import rx.Observable;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Abstract data access object keeping a single entity, or none, in a subject.
 *
 * The setters store the entity without notifying observers; {@link #updateObservers()} publishes
 * it.
 */
public abstract class ItemDao<T> implements Dao {

    private final DaoSubject<T> subject = DaoSubject.create(null);

    @Override
    public void updateObservers() {
        subject.onNext(subject.getValue());
    }

    @Override
    public void wipeContractData() {
        subject.setValueWithoutUpdatingObservers(null);
    }

    @Override
    public void wipeOnLogout() {
        Timber.d("wipeOnLogout");
        subject.setValueWithoutUpdatingObservers(null);
    }

    public void setItemWithoutUpdatingObservers(@Nullable T item) {
        subject.setValueWithoutUpdatingObservers(item);
    }

    /** Stores the entity and notifies the observers. */
    public void setItem(@Nullable T item) {
        subject.onNext(item);
    }

    @Nullable
    public T getItem() {
        return subject.getValue();
    }

    /**
     * The entity and each later one, null while there is none; subscribed on the io scheduler.
     */
    public Observable<T> getItemObservable() {
        return subject.asObservable().subscribeOn(Schedulers.io());
    }
}
