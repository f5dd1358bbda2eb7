/*
 * Registers the recommendation feature when the app starts. It first resolves the
 * NavigationRegistry from the application-scope container while holding the injector lock. It then
 * maps four route names to factories that build the matching screens from their argument. Last, it
 * adds RecommendationModule to the same container.
 */
package de.talvovio.meincongstar.features.recommend

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.recommend.detail.RecommendationScreen
import de.talvovio.meincongstar.features.recommend.explanation.CurrentDiscountExplanationScreen
import de.talvovio.meincongstar.features.recommend.explanation.FriendZoneExplanationScreen
import de.talvovio.meincongstar.features.recommend.starter.RecommendationStarterScreen
import kotlin.concurrent.withLock
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import obfuscated.RecommendationModule

class RecommendationInitializer : Initializer {
    override fun dependencies(): List<Class<out Initializer>> {
        return listOf(CoreInitializer::class.java)
    }

    /**
     * Opt-in is required because KType.javaType is experimental standard-library API.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun initialize(application: Application) {
        val container = Injector.applicationScope
        val lock = Injector.lock
        // Look up the registered navigation registry, creating it if no provider holds one yet
        val navigationRegistry = lock.withLock {
            // The reified Kotlin type is turned into a Java Type so Keys can build the lookup key;
            // createDependency receives both the type and that key.
            val type = typeOf<NavigationRegistry>().javaType
            val key = Keys[type]
            // createDependency runs when no provider exists for the key, and also when the
            // provider's get() returns null.
            val instance = container.providers[key]?.get() ?: container.createDependency(type, key)
            // The unchecked cast throws ClassCastException if whatever was resolved is not a
            // NavigationRegistry.
            instance as NavigationRegistry
        }

        navigationRegistry.run {
            // The bottom sheet's entry: checks the contract, then opens "recommendation".
            register(NavigationEntry("start_recommendation") {
                RecommendationStarterScreen(it)
            })

            // The route name must match exactly for the starter screen to reach this screen.
            register(NavigationEntry("recommendation") {
                RecommendationScreen(it)
            })

            register(NavigationEntry("recommendation_current_discount_explanation") {
                CurrentDiscountExplanationScreen(it)
            })

            register(NavigationEntry("recommendation_friendzone_explanation") {
                FriendZoneExplanationScreen(it)
            })
        }

        // The module is registered after the routes and outside the lock.
        container.registerModule(RecommendationModule())
    }
}
