/*
 * Startup initializer that declares CoreInitializer as its dependency and, in initialize,
 * registers PushModule with the injector's application scope; onApplicationCreate adds nothing
 * beyond the superclass.
 */
package de.talvovio.meincongstar.core.push

import android.app.Application

import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.CoreInitializer

import obfuscated.Initializer
import obfuscated.PushModule

class AirshipInitializer : Initializer {

	override fun dependencies(): List<Class<out Initializer>> {
		return listOf(CoreInitializer::class.java)
	}

	override fun initialize(application: Application) {
		Injector.applicationScope.registerModule(PushModule())
	}

	override fun onApplicationCreate(application: Application) {
		super.onApplicationCreate(application)
	}
}
