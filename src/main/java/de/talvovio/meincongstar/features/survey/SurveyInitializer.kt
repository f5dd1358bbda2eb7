package de.talvovio.meincongstar.features.survey

import android.app.Application

import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer

import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import obfuscated.Initializer as AppInitializer
import obfuscated.Survey
import obfuscated.SurveyModule

/**
 * Installs SurveyModule at startup and resolves Survey once so the binding exists before anything
 * requests it.
 */
class SurveyInitializer : AppInitializer {

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        // The module must be installed before the lookup below, or no Survey binding would be
        // found for the key.
        container.registerModule(SurveyModule())
        // Eagerly resolve the survey binding.
        Injector.lock.withLock {
            val type = typeOf<Survey>().javaType
            // A stored binding for the key is reused; resolve runs only when none exists, inside
            // the lock.
            val key = Keys[type]
            (container.providers[key]?.get() ?: container.createDependency<Survey>(type, key)) as Survey
        }
    }

    override fun dependencies(): List<Class<out AppInitializer>> {
        return listOf(CoreInitializer::class.java)
    }
}
