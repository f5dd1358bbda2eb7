/*
 * Tests the Injector's application scope with small fixture classes. Modules given to
 * registerModule supply @Provides values, @Inject constructors build everything else, and inject
 * fills a target's @Inject lateinit fields from a scope or from a child made with createChild.
 * clearAll runs before and after every test, so providers and singletons never carry over from one
 * test to the next.
 */
package de.talvovio.injection

import javax.inject.Inject
import javax.inject.Singleton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class Engine
class Car @Inject constructor(val engine: Engine)

@Singleton
class Garage @Inject constructor()

class Driver {
    @Inject lateinit var car: Car
    @Inject lateinit var name: String
    @Inject lateinit var garage: Garage
}

interface Listener
class FirstListener : Listener
class SecondListener : Listener

class Listeners {
    @Inject lateinit var all: Set<@JvmSuppressWildcards Listener>
}

class NameModule(private val name: String) {
    @Provides fun provideName(): String = name
}

class LenientNameModule {
    /**
     * With ignoreOverrideAttempts, a later provider for String is accepted without an error, and
     * the third test expects this first value to stay in use.
     */
    @Provides(ignoreOverrideAttempts = true) fun provideName(): String = "first"
}

class FirstListenerModule {
    @Provides fun provideListeners(): Set<@JvmSuppressWildcards Listener> = setOf(FirstListener())
}

class SecondListenerModule {
    @Provides fun provideListeners(): Set<@JvmSuppressWildcards Listener> = setOf(SecondListener())
}

/**
 * Chicken and Egg each need the other to be built, so building either can never finish, and the
 * cycle test expects an Error whose message reports the cycle.
 */
class Chicken @Inject constructor(@Suppress("unused") val egg: Egg)
class Egg @Inject constructor(@Suppress("unused") val chicken: Chicken)

@ApplicationScope
@Singleton
class Session @Inject constructor()

@RunWith(RobolectricTestRunner::class)
class InjectorTest {

    /**
     * This is a getter, so every use reads Injector.applicationScope anew after clearAll.
     */
    private val injector get() = Injector.applicationScope

    @Before
    @After
    fun reset() = Injector.clearAll()

    @Test
    fun `fields are filled from modules, constructors and singletons`() {
        injector.registerModule(NameModule("Erika"))
        val first = Driver().also { injector.inject(it) }
        val second = Driver().also { injector.createChild("screen").inject(it) }

        assertEquals("Erika", first.name)
        assertTrue(first.car.engine is Engine)
        assertNotSame(first.car, second.car)
        assertSame(first.garage, second.garage)
    }

    @Test
    fun `set providers of several modules are merged`() {
        injector.registerModule(FirstListenerModule())
        injector.registerModule(SecondListenerModule())
        val listeners = Listeners().also { injector.inject(it) }.all

        assertEquals(setOf(FirstListener::class, SecondListener::class), listeners.map { it::class }.toSet())
    }

    @Test
    fun `a second provider for a key fails unless the first allows overrides`() {
        injector.registerModule(NameModule("Erika"))
        try {
            injector.registerModule(NameModule("Max"))
            fail("override was accepted")
        } catch (expected: IllegalStateException) {
        }

        // Clears NameModule("Erika") so that the lenient module becomes the first String provider.
        Injector.clearAll()
        injector.registerModule(LenientNameModule())
        injector.registerModule(NameModule("Max"))
        assertEquals("first", Driver().also { injector.inject(it) }.name)
    }

    @Test
    fun `a dependency cycle is reported`() {
        try {
            injector.createDependency<Chicken>(Chicken::class.java, Keys[Chicken::class.java])
            fail("cycle was not detected")
        } catch (expected: Error) {
            assertTrue(expected.message!!, expected.message!!.contains("Detected dependency cycle"))
        }
    }

    @Test
    fun `child scopes see application providers and application scoped dependencies`() {
        injector.registerModule(NameModule("Erika"))
        val child = injector.createChild("screen")
        val session: Session = child.createDependency(Session::class.java, Keys[Session::class.java])

        assertEquals("Erika", Driver().also { child.inject(it) }.name)
        assertSame(session, injector.providers[Keys[Session::class.java]]!!.get())
        child.cleanup()
        // After the child is cleaned up, looking up its name is expected to give back the
        // application scope itself.
        assertSame(injector, Injector["screen"])
    }
}
