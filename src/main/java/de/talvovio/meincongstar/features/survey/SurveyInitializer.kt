/*
 * Installs SurveyModule into the shared Container at application start and then resolves the
 * Survey binding once under the container lock. getDependencies declares CoreInitializer as its
 * only dependency.
 */
package de.talvovio.meincongstar.features.survey

import android.app.Application

import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer

import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import obfuscated.Container
import obfuscated.Initializer
import obfuscated.Survey
import obfuscated.SurveyModule

class SurveyInitializer : Initializer {

    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Container.instance()
        container.install(SurveyModule())
        // Eagerly resolve the survey binding.
        Container.lock.withLock {
            // Under Container.lock, the lookup in bindings and any fallback resolve run as one
            // step for every thread that uses the same lock. The key comes from Survey's reified
            // Java type. The resolved instance is only cast and is not kept.
            val type = typeOf<Survey>().javaType
            val key = Keys.forType(type)
            (container.bindings[key]?.get() ?: container.resolve(type, key)) as Survey
        }
    }

    override fun getDependencies(): List<Class<CoreInitializer>> {
        return listOf(CoreInitializer::class.java)
    }
}
