package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.linkTo

/**
 * Below iterationDescription when there are iteration steps, otherwise below minPrice;
 * starts at the parent's start.
 */
private class FairPriceIterationDescriptionConstraints(
    private val iterationDescription: ConstrainedLayoutReference,
    private val minPrice: ConstrainedLayoutReference,
    private val viewModel: FairPriceViewModel,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        // hasIterationSteps is read on every invocation, so a change moves the top anchor between
        // the two references.
        scope.top.linkTo(
            if (viewModel.hasIterationSteps) iterationDescription.bottom else minPrice.bottom,
        )
        scope.start.linkTo(scope.parent.start)
    }
}
