package de.talvovio.meincongstar.features.legipin

import android.app.Application

import de.talvovio.meincongstar.core.CoreInitializer

import obfuscated.ApiFactory
import obfuscated.Container
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class LegipinInitializer : Initializer {
    /**
     * CoreInitializer is this initializer's only declared dependency.
     */
    public override val dependencies: List<Class<out Initializer?>>
        get() = listOf(
            CoreInitializer::class.java
        )

    override fun initialize(application: Application) {
        val navigationRegistry = Container.Companion.currentContainer()
            .get<NavigationRegistry>()

        // The screen is built only when the lambda is called, not at registration.
        navigationRegistry.register(
            NavigationEntry(
                "legi_pin",
                null,
                {
                    LegiPinScreen(it)
                }
            )
        )

        // A new ApiFactory is registered each time initialize runs, after the route.
        Container.Companion.currentContainer().register<ApiFactory>(ApiFactory())
    }
}
