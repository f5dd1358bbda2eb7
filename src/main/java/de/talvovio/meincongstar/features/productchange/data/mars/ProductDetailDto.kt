/*
 * Holds the product detail data for a product change as data classes that Gson fills from JSON,
 * all nested under one root type. The root holds price, selling points, footnotes and legal
 * bullets, plus optional multi-SIM and option-group sections, and may nest another
 * ProductDetailDto as its partner product. Only earliestPossibleChangeDate is a var, so it can be
 * set after parsing.
 */
package de.talvovio.meincongstar.features.productchange.data.mars

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.FootnoteDto
import de.talvovio.meincongstar.core.network.mars.contracts.PriceDto
import java.time.LocalDate
import com.google.gson.annotations.SerializedName as PC0

@Keep
data class ProductDetailDto(
    val id: String,
    val deeplink: String,
    val highlighted: Boolean? = false,
    val name: String,
    val recurringPrice: PriceDto,
    val subtitle: String?,
    val flex: Boolean,
    val homespot: Boolean,
    val type: String,
    val presentation: String,
    val usps: List<Usp>,
    val footnotes: List<FootnoteDto>,
    val legalInfoBullets: List<Bullet>?,
    val informationSheetUrl: String?,
    var earliestPossibleChangeDate: LocalDate? = null,
    val minContractDurationHint: String,
    val multiSim: MultiSim?,
    val optionGroups: List<OptionGroup>?,
    val partnerProduct: ProductDetailDto?,
    val partnerProductIdMissingReason: String?,
    val cancelTerminationHint: String? = null,
    val dataVolume: DataVolumeDto? = null,
    val durationInfo: DurationInfo? = null,
) {

    /**
     * A selling point of the product; type is a plain string with no check against known values,
     * and every other field may be absent.
     */
    @Keep
    data class Usp(
        val type: String,
        val description: String? = null,
        val additionalDescription: String? = null,
        val originalDataVolume: String? = null,
        val dataVolume: String? = null,
    )

    /**
     * Optional multi-SIM section; additionalSimCards is required, while footnotes and legal
     * bullets may be null.
     */
    @Keep
    data class MultiSim(
        val additionalSimCards: List<AdditionalSimCard>,
        val name: String,
        val recurringPrice: PriceDto,
        val description: String?,
        val footnotes: List<FootnoteDto>?,
        val preselectionHint: String?,
        val info: String?,
        val legalInfoBullets: List<Bullet>?,
        val warning: String?,
        val subtitle: String?,
    ) {
        /**
         * Any extra SIM may lack its label, ICCID and SIM type.
         */
        @Keep
        data class AdditionalSimCard(
            val label: String?,
            val iccid: String?,
            val simType: String?
        )
    }

    /**
     * One line of legal information; type may be absent, but description is required.
     */
    @Keep
    data class Bullet(
        val type: String? = null,
        val description: String,
    )

    /**
     * A group of bookable options with minSelectCount and maxSelectCount limits, which this class
     * never checks against the list; the JSON key availableOptions is read into bookableOptions
     * through the aliased SerializedName.
     */
    @Keep
    data class OptionGroup(
        val id: String,
        val name: String,
        val type: String,
        val minSelectCount: Int,
        val maxSelectCount: Int,
        @PC0("availableOptions")
        val bookableOptions: List<BookableOption>,
        val nullOption: NullOption?
    ) {
        /**
         * preSelected defaults to false only when the object is built in Kotlin with that argument
         * left out.
         */
        @Keep
        data class BookableOption(
            val productId: String,
            val name: String,
            val description: String,
            val status: String,
            val legalInfoBullets: List<Bullet>,
            val footnotes: List<FootnoteDto>,
            val recurringPrice: PriceDto,
            val preSelected: Boolean? = false,
            val logoImage: LogoImage?,
            val subtitle: String?
        ) {
            /**
             * A logo given as a URL together with its MIME type.
             */
            @Keep
            data class LogoImage(
                val url: String,
                val mimeType: String
            )
        }

        /**
         * Describes the choice of no option in the group; its pricing label and value are
         * optional.
         */
        @Keep
        data class NullOption(
            val name: String,
            val description: String,
            val pricingLabel: String?,
            val pricingValue: String?,
        )
    }

    /**
     * Title and subtitle text about the contract duration.
     */
    @Keep
    data class DurationInfo(
        val title: String,
        val subtitle: String,
    )
}
