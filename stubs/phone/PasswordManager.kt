// Stand-in for the phone's password manager (the one behind the system's Credential Manager and
// Google's Smart Lock), which can't run on this machine: it keeps the passwords the apps save, by
// user name, for as long as the phone runs, and hands them out again.
package phone

object PasswordManager {

    /** A saved password: the user name it belongs to and the password. */
    data class SavedPassword(val id: String, val password: String)

    private val saved = mutableListOf<SavedPassword>()

    /** Keeps [password] for [id]; a password saved before for the same user name is replaced. */
    @Synchronized
    fun save(id: String, password: String) {
        saved.removeAll { it.id == id }
        saved += SavedPassword(id, password)
    }

    /** The saved passwords, the one saved last at the end. */
    @Synchronized
    fun passwords(): List<SavedPassword> = saved.toList()

    @Synchronized
    fun delete(id: String) {
        saved.removeAll { it.id == id }
    }
}
