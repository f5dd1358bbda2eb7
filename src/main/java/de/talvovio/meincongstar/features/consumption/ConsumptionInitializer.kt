package de.talvovio.meincongstar.features.consumption

import android.app.Application
import de.talvovio.meincongstar.core.CoreInitializer
import de.talvovio.meincongstar.features.consumption.balance.SmsDetailScreen
import de.talvovio.meincongstar.features.consumption.balance.TelephonyDetailScreen
import de.talvovio.meincongstar.features.consumption.data.DataConsumptionDetailScreen
import obfuscated.ConsumptionModule
import obfuscated.Container
import obfuscated.Initializer
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry

class ConsumptionInitializer : Initializer {
    override fun initialize(application: Application) {
        with(Container.instance) {
            // The module is installed before the registry lookup below, so every lookup in this
            // block runs after installation.
            install(ConsumptionModule())
            // Resolved once and used for all consumption detail routes
            val registry = get<NavigationRegistry>()
            // Registration only stores these lambdas. No screen is built during initialize, and
            // each screen gets the lambda argument when the lambda is invoked.
            registry.add(NavigationEntry("data_consumption_detail") {
                DataConsumptionDetailScreen(it)
            })
            registry.add(NavigationEntry("consumption_sms_detail") {
                SmsDetailScreen(it)
            })
            registry.add(NavigationEntry("consumption_telephony_detail") {
                TelephonyDetailScreen(it)
            })
        }
    }

    override fun getDependencies() = listOf(CoreInitializer::class.java)
}
