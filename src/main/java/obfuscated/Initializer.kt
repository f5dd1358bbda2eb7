package obfuscated

import android.app.Application

/**
 * A part of the app that sets itself up at the start (registers its routes and modules). The
 * start runs [initialize] of every initializer after those of its [dependencies], then
 * [onApplicationCreate] of each.
 */
interface Initializer {

    fun dependencies(): List<Class<out Initializer>> = getDependencies()

    /** [dependencies] under the name some initializers use. */
    fun getDependencies(): List<Class<out Initializer>> = emptyList()

    fun initialize(application: Application)

    fun onApplicationCreate(application: Application) {}
}

/** The name some initializers give [Initializer]. */
typealias AppInitializer = Initializer
