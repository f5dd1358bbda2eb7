package de.talvovio.meincongstar.features.contract

import android.app.Application
import de.talvovio.meincongstar.core.CoreInitializer
import obfuscated.Container
import obfuscated.FeatureInitializer
import obfuscated.NavigationEntry
import obfuscated.NavigationEntryOptions
import obfuscated.NavigationRegistry

class ContractInitializer : FeatureInitializer {

	/**
	 * Requires CoreInitializer.
	 */
	override fun getDependencies(): List<Class<out FeatureInitializer>> = listOf(
		CoreInitializer::class.java
	)

	override fun initialize(application: Application) {
		// Maps the "contract" route to ContractScreen, passing the lambda's navigation arguments
		// through as its Bundle.
		Container.resolve<NavigationRegistry>().register(
			NavigationEntry(
				"contract",
				NavigationEntryOptions(false)
			) {
				ContractScreen(it)
			}
		)
	}

	override fun postInitialize(application: Application) {
		super.postInitialize(application)
	}
}
