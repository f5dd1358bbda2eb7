/*
 * Injectable type with no state, built through its empty constructor.
 */
package obfuscated

import javax.inject.Inject

class DefaultConstructed @Inject constructor()
