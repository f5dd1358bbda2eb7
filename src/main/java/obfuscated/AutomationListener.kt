package obfuscated

/**
 * Resumes the in-app automation (messages of the push provider) once a user is logged in.
 */
interface AutomationListener {
    fun resumeAutomation()
}
