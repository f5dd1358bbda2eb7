package obfuscated

import android.content.res.Resources

class DashboardComponents {

    /**
     * Contributes both bills cards as elements of one multibound set of dashboard components.
     */
    @ProvidesBinding
    @SetElementsBinding
    fun createComponents(resources: Resources): Set<DashboardComponent> = setOf(
        BillsSmallComponent(resources),
        BillsLargeComponent(resources),
    )

}
