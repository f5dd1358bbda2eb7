/*
 * Passes any Int index straight through, an identity mapping with no checks.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

internal object BottomBarIndexIdentity2 : (Int) -> Int {
	override fun invoke(p1: Int): Int = p1
}
