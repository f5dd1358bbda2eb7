/*
 * Turns onEvent into a no-argument callback that sends ShowCurrentDiscountExplanation each time it
 * is called.
 */
package de.talvovio.meincongstar.features.recommend.detail

internal class CurrentTariffCardClick(
    private final val onEvent: (RecommendationDetailAction) -> Unit
) : () -> Unit {
    public override fun invoke() {
        this.onEvent.invoke(RecommendationDetailAction.ShowCurrentDiscountExplanation)
    }

}
