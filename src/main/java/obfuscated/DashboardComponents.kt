/*
 * Provides, for injection, a set holding both bills components, each built from the same
 * Resources.
 */
package obfuscated

import android.content.res.Resources
import de.talvovio.injection.Provides

class DashboardComponents {

    @Provides
    fun createComponents(resources: Resources): Set<@JvmSuppressWildcards DashboardComponent> = setOf(
        BillsSmallComponent(resources),
        BillsLargeComponent(resources),
    )

}
