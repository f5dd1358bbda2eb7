package de.talvovio.meincongstar.shared.database;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Holds the current value of a {@link Dao}. Like a {@link BehaviorSubject} it hands the last
 * emitted value to new subscribers, and in addition the value can be replaced without notifying
 * anyone; {@link #onNext} then publishes it.
 */
public final class DaoSubject<T> {

    private final BehaviorSubject<T> subject;
    private volatile T value;

    private DaoSubject(T initialValue) {
        this.value = initialValue;
        this.subject = BehaviorSubject.create(initialValue);
    }

    public static <T> DaoSubject<T> create(T initialValue) {
        return new DaoSubject<>(initialValue);
    }

    /** Stores the value and emits it to all observers. */
    public void onNext(T newValue) {
        value = newValue;
        subject.onNext(newValue);
    }

    /** Stores the value; observers get it with the next {@link #onNext}. */
    public void setValueWithoutUpdatingObservers(T newValue) {
        value = newValue;
    }

    public T getValue() {
        return value;
    }

    public Observable<T> asObservable() {
        return subject.asObservable();
    }
}
