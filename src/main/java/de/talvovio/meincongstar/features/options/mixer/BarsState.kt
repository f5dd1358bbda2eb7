package de.talvovio.meincongstar.features.options.mixer

import android.graphics.Point
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.map
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.options.mars.OptionGroupType

/**
 * What the mixer shows: one bar per option group of the tariff, each with its markers (the group
 * header first, then one per option) and the marker selected on it.
 */
class BarsState(
    val contractType: ContractType,
    val bars: MutableMap<OptionGroupType, Bar> = LinkedHashMap()
) {

    /**
     * The bar of one option group. [selection] is the index of the selected marker; [marker]
     * follows it.
     */
    class Bar(
        val groupType: OptionGroupType,
        val valid: Boolean,
        val markers: List<SnapMarker>,
        val selection: MutableLiveData<Int>,
        val title: CharSequence,
        @ColorInt val colorRes: Int,
        val turboBar: GroupBar,
        @DrawableRes val iconRes: Int,
        @DrawableRes val background: Int
    ) {
        /** The selected marker; the header while the selection lies outside the markers. */
        val marker: LiveData<SnapMarker> = selection.map { index -> markers.getOrNull(index ?: 0) ?: markers.first() }
    }

    /**
     * The turbo options of a group, which the turbo switch offers instead of the basic ones; empty
     * for a group without turbo options.
     */
    class GroupBar(
        val basicFeedback: CharSequence? = null,
        val turboFeedback: CharSequence? = null,
        val basicFootnote: FootnoteInfo? = null,
        val turboFootnote: FootnoteInfo? = null,
        val turboActive: MutableLiveData<Boolean> = MutableLiveData(false),
        val subOptions: List<SnapMarker> = emptyList(),
        val logo: Drawable? = null
    )

    /**
     * A point of a bar: the group header ([optionId] empty: no option) or one option with its
     * amount ([value]) and its price or booking state ([statusText]).
     */
    class SnapMarker(
        val groupType: OptionGroupType?,
        val optionId: String = "",
        val statusText: CharSequence?,
        val showStatus: Boolean,
        val value: String,
        val bubble: InfoBubble?,
        val footnote: FootnoteInfo?
    ) {
        /** The text under the marker on its bar. */
        val label: String
            get() = value

        /** Where the bar draws the marker; the bar sets it when it lays its markers out. */
        val position = ObservableField(Point())
    }

    /** The hint shown above a marker, optionally with a link. */
    class InfoBubble(
        val text: CharSequence,
        val linkLabel: String? = null,
        val url: String? = null
    )

    /** The footnotes of a marker: a title and the footnotes as HTML. */
    class FootnoteInfo(val text: String, val html: String)
}
