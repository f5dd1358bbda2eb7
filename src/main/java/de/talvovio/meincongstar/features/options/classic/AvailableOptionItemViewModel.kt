/*
 * Wraps one AvailableOption as a list item. The name, description, promotional flag and footnote
 * flag are computed once, when the object is built. showFootnotes hands the option's footnotes to
 * the SingleLiveEvent that the owner passes in and observes, so the item itself never shows them.
 */
package de.talvovio.meincongstar.features.options.classic

import android.content.Context
import android.text.Spannable
import androidx.lifecycle.ViewModel
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.options.OptionDescriptionUtil
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.Footnote

class AvailableOptionItemViewModel(
    private val availableOption: AvailableOption,
    private val showFootnotesEvent: SingleLiveEvent<List<Footnote>>,
    context: Context
) : ViewModel() {
    val optionName = availableOption.option?.name.orEmpty()
    // TODO color für costs
    val description: Spannable = OptionDescriptionUtil.createDescription(availableOption, context)
    val promotionalOffer = availableOption.option?.promotionalOffer ?: false
    /**
     * This is false when the option or its footnotes are null. showFootnotes posts nothing in
     * those cases, but it still posts an empty list.
     */
    val hasFootnotes = availableOption.option?.footnotes?.isNotEmpty() ?: false

    fun showFootnotes() {
        availableOption.option?.footnotes?.let {
            showFootnotesEvent.value = it
        }
    }
}
