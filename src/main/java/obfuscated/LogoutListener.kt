package obfuscated

/**
 * Told when the user logs out by hand, before the logout runs.
 */
interface LogoutListener {
    fun onLogout()
}
