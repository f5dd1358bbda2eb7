/*
 * Returns each Int index unchanged, so the mapping is an identity.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

internal object BottomBarIndexIdentity1 : (Int) -> Int {
	override fun invoke(p1: Int): Int = p1
}
