/*
 * Builds the price summary for a product change from a recurring price, the chosen options and the
 * additional SIMs. The init block first sums each group of prices sharing a label, net of their
 * discount options. It then walks the discount options again in comparator order and appends steps
 * whose price adds each discount back onto the previous step. The group whose label equals
 * durationLabel becomes primaryPrice and feeds the integer, cents and label texts; the first other
 * group becomes secondaryPrice.
 */
package de.talvovio.meincongstar.features.productchange.data

import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.penny.R
import obfuscated.DiscountItem
import obfuscated.Price as Money
import obfuscated.PairComparator
import de.talvovio.meincongstar.shared.util.PriceFormatter
import java.math.BigDecimal

data class TotalPrice(
    val originalPrice: String?,
    val durationLabel: String,
    val recurringPrice: Money?,
    val productFootnotes: List<DiscountItem>,
    val selectedOptions: List<OrderDetails.ProductOption.OptionSelection>,
    val selectedAdditionalSims: List<OrderDetails.AdditionalSim>,
) {

    /** The total of a product's price (which names the duration) with the chosen options and additional SIMs. */
    constructor(
        totalPrice: Money?,
        durationLabel: String?,
        options: List<DiscountItem>,
        rows: List<OrderDetails.ProductOption.OptionSelection>,
        multiSim: List<OrderDetails.AdditionalSim>,
    ) : this(totalPrice?.oldPrice, durationLabel.orEmpty(), totalPrice, options, rows, multiSim)

    /**
     * Null when no price group carries durationLabel as its label.
     */
    val primaryPrice: FairPriceViewModel.PriceChanges?
    val secondaryPrice: FairPriceViewModel.PriceChanges?
    val integerPriceText: String
    val centsPriceText: String
    val selectedLabel: String

    init {
        // Prices of SIMs or options may be null and are dropped before grouping.
        val moneys = selectedAdditionalSims.map { it.detail.price } +
            (selectedOptions.map { it.price } + listOfNotNull(recurringPrice))

        // Per duration label: sum of the amounts, less their discount options
        val discountSteps = mutableMapOf<String, FairPriceViewModel.PriceChanges>()
        // A null label groups under the empty string. Example: amount 20.0 with discount options
        // 5.0 and 3.0 gives an initial price of 12.0.
        moneys.filterNotNull().groupBy { it.label.orEmpty() }.forEach {
            var changes = FairPriceViewModel.PriceChanges(it.key, BigDecimal.ZERO, mutableListOf())
            // copy passes the same steps list on, so the mutable list created above is kept.
            it.value.forEach { money ->
                changes = changes.copy(
                    steps = changes.steps,
                    initialPrice = changes.initialPrice + (BigDecimal.valueOf(money.amount) - BigDecimal.valueOf(
                        (money.options?.filter { it.isDiscount }
                            ?.sumOf { option ->
                                (option.amount ?: 0.0)
                            }) ?: 0.0
                    ))
                )
            }
            discountSteps[it.key] = changes
        }

        // Each discount option is paired with its price so the discounts of one label can be
        // ordered together and then grouped by that label.
        moneys.filterNotNull()
            .flatMap { paymentInfoModel -> paymentInfoModel.options.orEmpty().map { paymentInfoModel to it } }
            .filter { (_, option) ->
                option.isDiscount
            }
            .sortedWith(comparator = PairComparator())
            .groupBy { (paymentInfoModel, _) -> paymentInfoModel.label.orEmpty() }
            .forEach { (label, pairs) ->
                var changes =
                    discountSteps[label]
                        ?: FairPriceViewModel.PriceChanges(
                            label,
                            BigDecimal(0),
                            mutableListOf()
                        )
                // Options with no interval or with a non-positive amount add no step.
                pairs.forEach { (_, option) ->
                    val factor = option.interval
                    val discountAmount = option.amount ?: 0.0
                    if (factor != null && discountAmount > 0) {
                        val rounds = option.quantity ?: 0
                        // Example: quantity 3 and no factor give 3 * 1 + 1 = 4 iterations; a
                        // missing quantity gives 1.
                        val totalIterations = rounds * (option.factor?.toInt() ?: 1) + 1

                        val last = changes.steps.lastOrNull()
                        // The first step builds on the net initial price, later ones on the
                        // previous step, so initial 12.0 with discounts 5.0 then 3.0 gives steps
                        // 17.0 and 20.0.
                        val nextStep = (last?.price
                            ?: changes.initialPrice.toDouble()) + discountAmount

                        val step = FairPriceViewModel.Step(
                            price = nextStep,
                            formattedPrice = PriceFormatter.formatPrice(BigDecimal(nextStep)),
                            labelResId = when (factor) {
                                "day" -> R.string.product_change_price_step_day_cdata
                                "week" -> R.string.product_change_price_step_week_cdata
                                "month" -> R.string.product_change_price_step_month_cdata
                                "year" -> R.string.product_change_price_step_year_cdata
                                else -> R.string.product_change_price_step_unknown_cdata
                            },
                            iterations = totalIterations,
                            durationLabel = label

                        )

                        // Remove duplicate if the new step is going to override the same
                        // iteration number
                        if (last?.iterations == totalIterations) {
                            // nextStep was already built on the removed step, so the replacing
                            // step still includes its discount: 17.0 then 20.0 at equal iterations
                            // leaves a single 20.0 step.
                            changes.steps.removeLast()
                        }

                        changes.steps.add(step)
                    }
                }
                discountSteps[label] = changes
            }

        // Groups keyed by the literal text "null" are left out; a missing label became the empty
        // string, not this text.
        val priceChanges = discountSteps.filterKeys { it != "null" }.toMutableMap()

        val oneChange = priceChanges[durationLabel]

        val twoChange = priceChanges - durationLabel

        primaryPrice = oneChange
        // mutableMapOf keeps insertion order, so this is the earliest remaining group built above.
        secondaryPrice = twoChange.let {
            val noOptions = it.values.firstOrNull()
            noOptions
        }

        // toInt truncates, so 12.99 gives "12" while the cents come from the formatter. Without a
        // primary price the texts fall back to "0", "00" and an empty label.
        integerPriceText = primaryPrice?.initialPrice?.toInt()?.toString() ?: "0"
        centsPriceText = primaryPrice?.initialPrice?.let { PriceFormatter.formatCents(it) } ?: "00"
        selectedLabel = primaryPrice?.durationLabel.orEmpty()
    }

}
