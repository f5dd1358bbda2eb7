/*
 * Runs AppStart through JUnitCore with a steps file and captures System.err as the printed
 * screens. It then checks three things: the run passed, the offer text appeared, and the last
 * screen printed was the home screen.
 */
package de.talvovio.meincongstar

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.JUnitCore

/** The start as the README runs it, with a steps file. */
class StartTest {

    @Test
    fun aFollowedLinkComesBackToTheAppWhoseLastBackClosesIt() {
        val printed = ByteArrayOutputStream()
        val err = System.err
        System.setProperty("steps", "src/test/resources/steps/link-back.txt")
        System.setErr(PrintStream(printed, true))
        val result = try {
            JUnitCore.runClasses(AppStart::class.java)
        } finally {
            // Restores stderr and clears the property even when the run throws, so later tests see
            // neither.
            System.setErr(err)
            System.clearProperty("steps")
        }
        val screens = printed.toString()
        assertTrue(result.failures.joinToString(), result.wasSuccessful())
        assertTrue(screens, "Wechseln Sie jetzt in die Allnet Flat L." in screens)
        assertTrue(screens, screens.trimEnd().endsWith("== (home screen)"))
    }
}
