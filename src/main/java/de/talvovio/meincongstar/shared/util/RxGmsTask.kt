package de.talvovio.meincongstar.shared.util

import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import rx.Single

/**
 * Turns a Play services task into an RxJava single that emits the task's result or its failure.
 */
object RxGmsTask {

    fun <T> asSingle(task: Task<T>): Single<T> = Single.create { subscriber ->
        task.addOnSuccessListener { subscriber.onSuccess(it) }
            .addOnFailureListener { subscriber.onError(it) }
            .addOnCanceledListener { subscriber.onError(CancellationException("Task was cancelled")) }
    }
}
