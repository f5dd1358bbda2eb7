package de.talvovio.injection

import kotlin.concurrent.withLock

/**
 * Returns the dependency of type [T] from the application scope, creating and storing it there
 * when no provider has it yet.
 */
inline fun <reified T> inject(): T = Injector.lock.withLock {
    val key = Keys[T::class.java]
    (Injector.applicationScope.providers[key]?.get() ?: Injector.applicationScope.createDependency<T>(T::class.java, key)) as T
}

/**
 * Returns the dependency of type [T] from this scope, creating and storing it there when no
 * provider has it yet.
 */
inline fun <reified T> Injector.resolve(): T = Injector.lock.withLock {
    createDependency<T>(T::class.java, Keys[T::class.java])
}
