package de.talvovio.meincongstar.features.main.mars

import com.google.gson.annotations.SerializedName
import de.talvovio.meincongstar.features.options.mars.OptionSubGroupType
import de.talvovio.meincongstar.shared.database.Footnote

/**
 * A sub group of a [ServiceOptionGroup] (its basic or its turbo options) with the info text and
 * footnotes shown for it.
 */
data class ServiceSubGroup(
    @SerializedName("type") val subGroupType: OptionSubGroupType? = null,
    val infoText: String? = null,
    val footnotes: List<Footnote>? = null
)
