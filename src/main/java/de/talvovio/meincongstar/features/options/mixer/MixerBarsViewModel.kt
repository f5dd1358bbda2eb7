/*
 * Builds the state of the option mixer bars, one per option group, from the customer's service and
 * turns marker changes into one-shot change events. Each service emission from the customer model
 * calls updateBars, which rebuilds a BarsState through createBarState. Each bar gets a header
 * marker followed by one marker per non-turbo option, a turbo group bar built the same way from
 * turbo options, a validity flag and a selected index. OptionLists reads a group's option, booked
 * and available lists once per build and is passed to every helper, so all of them see the same
 * snapshot. The bookingObserver is moved from the old markers to the new ones on every rebuild.
 */
package de.talvovio.meincongstar.features.options.mixer

import android.content.Context
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.DistinctLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.contracts.mars.ContractType.POST_PAID
import de.talvovio.meincongstar.features.contracts.mars.ContractType.PRE_PAID
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.main.mars.ServicePresentation.POST_PAID_MIXER
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.features.main.mars.Status.ACTIVE
import de.talvovio.meincongstar.features.main.mars.Status.CANCELLATION_PLACED
import de.talvovio.meincongstar.features.main.mars.Status.TERMINATION_PLACED
import de.talvovio.meincongstar.features.options.classic.OptionPredicate as OptionAvailabilityCheck
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.DATA
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.TELEPHONY as PHONE_CALLS
import de.talvovio.meincongstar.features.options.mars.OptionGroupType.SMS
import de.talvovio.meincongstar.features.options.mars.OptionHolder
import de.talvovio.meincongstar.features.options.mars.OptionStatusGroup
import de.talvovio.meincongstar.features.options.mars.OptionSubGroupType.BASIC
import de.talvovio.meincongstar.features.options.mars.OptionSubGroupType.TURBO
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.database.Option
import de.talvovio.meincongstar.shared.database.OptionGroupContent
import de.talvovio.meincongstar.shared.database.Service
import de.talvovio.meincongstar.shared.util.DateFormatter
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.FeedbackTextBuilder
import de.talvovio.meincongstar.shared.util.ListUtils
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.penny.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The context constructor parameter is not kept as a field; the service subscription captures it
 * and passes it to every rebuild.
 */
class MixerBarsViewModel(
    context: Context,
    private val customerModel: CustomerModel
) : ViewModel() {

    /**
     * Current bar states, rebuilt whenever the service is loaded.
     */
    val barsData = MutableLiveData<BarsState?>(null)

    /**
     * Holds the service subscription so that onCleared can release it in one call.
     */
    private var subscriptions = CompositeSubscription()

    /**
     * Live event which fires every time the marker of a bar changes. It contains only the
     * [OptionGroupType] of the affected bar and the [Option.id] of the selected marker.
     */
    val changeEvents = SingleLiveEvent<BarChange>()

    /**
     * A single observer is shared by the markers of every bar and forwards each emitted SnapMarker
     * as a BarChange; the !! throws if an emitted marker has no group type.
     */
    private val bookingObserver = Observer<BarsState.SnapMarker> { marker ->
        changeEvents.value = BarChange(marker.groupType!!, marker.optionId)
    }

    /**
     * The service is fetched on the io scheduler but delivered on the main thread, because
     * updateBars sets LiveData values and calls observeForever, which both need the main thread.
     */
    init {
        subscriptions.add(
            customerModel
                .getServiceObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateBars(context, it)
                }
        )
    }

    public override fun onCleared() {
        super.onCleared()
        // After this, no further service emission reaches updateBars.
        subscriptions.unsubscribe() // Unsubscribes RxJava
    }

    /**
     * A booked option still counts as the current selection unless a termination or a cancellation
     * has been placed for it; getSelectedIndex uses this to skip options that are on their way
     * out.
     */
    private fun isNotCancelling(bookedOption: BookedOption): Boolean {
        val status = bookedOption.status
        return status != TERMINATION_PLACED && status != CANCELLATION_PLACED
    }

    /**
     * Unlike isNotCancelling, this only excludes TERMINATION_PLACED, so a turbo with a placed
     * cancellation still counts as active; a null booked option or a null option gives false.
     */
    private fun isActiveTurbo(bookedOption: BookedOption?): Boolean {
        return bookedOption?.option?.turbo == true && bookedOption.status != TERMINATION_PLACED
    }

    private fun hasActiveTurbo(bookedOptions: List<BookedOption>): Boolean {
        return bookedOptions.any { o -> isActiveTurbo(o) }
    }

    /**
     * Rebuilds every bar from scratch for the new service and publishes the result through
     * barsData.
     */
    private fun updateBars(context: Context, service: Service) {

        // Remove any old listeners, then assign the new bars and listeners
        barsData.value?.let { oldBarsState ->
            oldBarsState.bars.values.forEach { oldBar -> oldBar.marker.removeObserver(bookingObserver) }
        }
        // Only the POST_PAID_MIXER presentation maps to post-paid; every other presentation is
        // treated as pre-paid.
        val type = if (service.presentation == POST_PAID_MIXER) POST_PAID else PRE_PAID
        val newBarsState = BarsState(contractType = type)
        // Bars are keyed by group type, so a repeated group type replaces the earlier bar before
        // observers are attached.
        customerModel.getValidOptionGroupTypes().forEach { groupType ->
            val newBar = createBarState(context, type, groupType)
            newBarsState.bars[groupType] = newBar
        }
        // Observers are attached before barsData is published, so the first marker change of a new
        // bar already produces a change event.
        newBarsState.bars.values.forEach { newBar -> newBar.marker.observeForever(bookingObserver) }
        barsData.value = newBarsState
    }

    /**
     * Appends each footnote as an h3 title followed by its description, with no escaping; for
     * example title "A" and description "b" give "<h3>A</h3>b". A null or empty list gives an
     * empty string.
     */
    private fun buildFootnoteHtml(input: List<Footnote>?): String {
        val builder = StringBuilder()
        (input ?: emptyList()).forEach { footnote ->
            builder
                .append("<h3>")
                .append(footnote.title)
                .append("</h3>")
                .append(footnote.description)

        }
        return builder.toString()
    }

    /**
     * A selection is valid when every option of the group is either the first booked option or an
     * available option that passes availabilityCheck, and that booked option, if any, is ACTIVE
     * and cancellable. The lists used here are the unfiltered ones, so turbo and non-turbo options
     * are checked together. Example: options X and Y, X booked, active and cancellable, Y
     * available and passing the check gives true; if Y is missing from the available list the
     * result is false.
     */
    private fun isSelectionValid(options: OptionLists): Boolean {
        val activeOption = options.bookedOptions.firstOrNull()
        for (option in options.allOptions) {
            val availableOption = options.availableOptions.firstOrNull { it.optionId == option.id }
            if (availableOption == null) {
                // An option that is neither available nor the active one makes the selection invalid
                if (option.id != activeOption?.optionId) return false
            } else if (!availabilityCheck(availableOption)) {
                return false
            }
        }
        return activeOption == null || (activeOption.status == ACTIVE && activeOption.allowCancel)
    }

    private fun formatPrice(context: Context, price: String, priceUnit: String?): CharSequence {
        // Without a unit only the price is shown
        return if (priceUnit.isNullOrEmpty()) {
            ResourceFormatter.format(context, R.string.mixer_bar_price, price)
        } else {
            ResourceFormatter.format(context, R.string.mixer_bar_price_and_unit, price, priceUnit)
        }
    }

    private fun buildOptionFootnotes(context: Context, option: Option): BarsState.FootnoteInfo? {
        return buildFootnotes(context, option.footnotes)
    }

    /**
     * The header marker is always at index 0 and the option markers follow in turboFilteredOptions
     * order, which getSelectedIndex relies on when it adds one. Without group content the list is
     * empty, header included.
     */
    private fun createOptionBars(
        context: Context,
        contractType: ContractType,
        groupType: OptionGroupType,
        options: OptionLists
    ): List<BarsState.SnapMarker> {
        return customerModel.getOptionGroupContent(groupType)?.let { groupContent ->
            // Add the group header first
            val snapPoints = mutableListOf(
                createGroupBar(context, contractType, groupContent, options)
            )
            options.turboFilteredOptions.forEach { option ->
                snapPoints.add(createOptionBar(context, option, contractType, options))
            }
            // This return leaves createOptionBars directly from inside the let block.
            return snapPoints
        } ?: emptyList()
    }

    private fun createGroupBar(
        context: Context,
        contractType: ContractType,
        optionGroupContent: OptionGroupContent,
        options: OptionLists
    ): BarsState.SnapMarker {

        // A header label is read as "price/unit", so "5 / month" gives price "5" and unit "month".
        // A label with no slash or more than one slash shows no price, and the DATA header never
        // does.
        val (priceFormatted, showPrice) = optionGroupContent.run {

            val gross: String
            val unit: String
            if (groupType == DATA || label == null) {
                // The header does not actually have a price on the Data bar.
                return@run Pair("", false)
            }
            val parts = label!!.split("/")
            if (parts.size != 2) {
                return@run Pair("", false)
            }
            gross = parts[0].trim()
            unit = parts[1].trim()

            val formatted = formatPrice(context, gross, unit)
            return@run Pair(formatted, true)
        }

        // Footnotes for the header come from the group's no-option footnotes.
        val groupFootnotes = buildFootnotes(context, optionGroupContent.noOptionFootnotes)

        // Leaving optionId unset marks this marker as the header, and createInfoBubble receives a
        // null id for it.
        return BarsState.SnapMarker(
            groupType = optionGroupContent.groupType,
            statusText = priceFormatted,
            showStatus = showPrice,
            value = "0",
            bubble = createInfoBubble(context, optionGroupContent.groupType, contractType, null, options),
            footnote = groupFootnotes
        )
    }

    /**
     * Builds the marker for one option from its contingent amount, its status text and its info
     * bubble.
     */
    private fun createOptionBar(
        context: Context,
        option: Option,
        contractType: ContractType,
        options: OptionLists
    ): BarsState.SnapMarker {
        val groupType = option.groupType
        val id = option.id
        // A missing amount becomes an empty string; only DATA options get their unit added, for
        // example amount "5" with unit "GB" is formatted through mixer_marker_amount_and_unit.
        var amount = option.contingentAmount ?: ""
        val unit = if (groupType == DATA) option.contingentUnit else null

        if (!unit.isNullOrEmpty()) {
            amount = context.getString(R.string.mixer_marker_amount_and_unit, amount, unit)
        }

        // A booked entry wins over an available one for the same option, so a booked option shows
        // a booked or ordered status instead of a price.
        val optionHolder = findHolder(option, options.turboFilteredBooked, options.turboFilteredAvailable)

        // Don't add footnotes for booked options
        val footnotes = if (optionHolder is BookedOption) null else buildOptionFootnotes(context, option)

        val status = getStatusText(context, optionHolder)

        return BarsState.SnapMarker(
            groupType = groupType,
            optionId = id,
            showStatus = true,
            statusText = status,
            value = amount,
            bubble = createInfoBubble(context, groupType, contractType, id, options),
            footnote = footnotes
        )
    }

    /**
     * Assembles one bar from two OptionLists snapshots: non-turbo lists for the main markers and
     * turbo lists for the turbo bar.
     */
    private fun createBarState(
        context: Context,
        contractType: ContractType,
        groupType: OptionGroupType
    ): BarsState.Bar {

        // Load Options + associated descriptions, and pack into markers.
        val options = OptionLists(customerModel, groupType, turbo = false)
        // The value stored here is a resolved color int from ContextCompat.getColor.
        val colorRes = ContextCompat.getColor(context, BarColors.getColorRes(groupType, contractType))

        val label = getGroupLabel(context, groupType)
        val unit = getGroupUnit(context, groupType)
        // The unit is combined with the label only when it is non-empty; getGroupUnit picks a
        // dedicated unit string only for PHONE_CALLS.
        val labelAndUnit = if (unit.isEmpty()) label else ResourceFormatter.format(context, R.string.mixer_label_and_unit, label, unit)

        val validSelection = isSelectionValid(options)
        val markers = createOptionBars(context, contractType, groupType, options)

        // A second snapshot is read from the customer model with the turbo flag set.
        val turboOptions = OptionLists(customerModel, groupType, true)
        val turboBar = createTurboBar(context, contractType, groupType, turboOptions)

        // Start the bar at whatever option the user currently has booked
        // While a turbo is active, the selection follows the turbo options
        val selectedIndex = if (turboBar.turboActive.value == true) getSelectedIndex(turboOptions) else getSelectedIndex(options)
        val icon = getIconRes(groupType)

        val background = getBarBackground(groupType)

        return BarsState.Bar(
            groupType = groupType,
            valid = validSelection,
            markers = markers,
            selection = DistinctLiveData(selectedIndex),
            title = labelAndUnit,
            colorRes = colorRes,
            turboBar = turboBar,
            iconRes = icon,
            background = background
        )
    }

    /**
     * Builds the turbo section of a bar, with basic and turbo feedback texts, their footnotes, the
     * turbo markers and a logo chosen by contract type.
     */
    private fun createTurboBar(
        context: Context,
        contractType: ContractType,
        groupType: OptionGroupType,
        options: OptionLists
    ): BarsState.GroupBar {
        // A group without turbo options gets a default GroupBar.
        if (options.turboFilteredOptions.isEmpty()) {
            return BarsState.GroupBar()
        }

        val basicText = customerModel.getInfoTextContent(groupType, BASIC)
        val turboText = customerModel.getInfoTextContent(groupType, TURBO)
        // Both info texts are required once turbo options exist; the !! throws if either is
        // missing.
        val basicFormatted = FeedbackTextBuilder.buildSpanned(basicText!!.text, context)
        val turboFormatted = FeedbackTextBuilder.buildSpanned(turboText!!.text, context)

        // Sub-options follow the same header-then-options layout as the main bar, so
        // getSelectedIndex works on them in the same way.
        val subOptions = createOptionBars(context, contractType, groupType, options)
        // Checked against all booked options of the group, but isActiveTurbo only accepts turbo
        // options.
        val turboActive = hasActiveTurbo(options.bookedOptions)
        val basicFootnotes = buildFootnotes(context, basicText.footnotes)
        val turboFootnotes = buildFootnotes(context, turboText.footnotes)

        val logoRes = if (contractType == PRE_PAID) {
            R.drawable.ic_turbo_mixer_logo_prepaid
        } else {
            R.drawable.ic_turbo_mixer_logo_postpaid
        }
        val logo = DrawableUtils.getDrawable(context, logoRes)

        return BarsState.GroupBar(
            basicFeedback = basicFormatted,
            turboFeedback = turboFormatted,
            basicFootnote = basicFootnotes,
            turboFootnote = turboFootnotes,
            turboActive = DistinctLiveData(turboActive),
            subOptions = subOptions,
            logo = logo
        )
    }

    /**
     * Link label and url are only set for pre-paid contracts; post-paid bubbles show the text
     * alone.
     */
    private fun createDataInfoBubble(context: Context, contractType: ContractType): BarsState.InfoBubble {
        return BarsState.InfoBubble(
            text = context.getString(R.string.mixer_data_info_bubble_text),
            linkLabel = if (contractType == PRE_PAID) {
                context.getString(R.string.mixer_data_info_bubble_link)
            } else null,
            url = if (contractType == PRE_PAID) {
                context.getString(R.string.messaging_option_url)
            } else null)
    }

    /**
     * Unit and change date come from the changing option, while the amount is passed in by the
     * caller.
     */
    private fun createChangeBubble(
        context: Context,
        changing: BookedOption,
        amount: String
    ): BarsState.InfoBubble {
        val unit = changing.option?.contingentUnit ?: ""
        val text: CharSequence

        val changeDate = changing.earliestChangeDate
        // Without an earliest change date the bubble describes an order; with one, it describes a
        // change on that formatted date.
        text = if (changeDate == null) {
            ResourceFormatter.format(context, R.string.mixer_info_bubble_option_order, amount, unit)
        } else {
            val formattedDate = DateFormatter.format(changeDate)
            ResourceFormatter.format(context, R.string.mixer_info_bubble_option_change, amount, unit, formattedDate)
        }
        return BarsState.InfoBubble(text)
    }

    /**
     * Matches by Option equality and checks booked options first, so an option present in both
     * lists resolves to its BookedOption.
     */
    private fun findHolder(
        option: Option,
        bookedOptions: Collection<BookedOption>,
        availableOptions: Collection<AvailableOption>
    ): OptionHolder? {
        return bookedOptions.firstOrNull { it.option == option }
            ?: availableOptions.firstOrNull { it.option == option }
    }

    // Picks the info bubble of a marker: a pending change, a disabled bar or the data explanation.
    private fun createInfoBubble(
        context: Context,
        groupType: OptionGroupType?,
        contractType: ContractType,
        optionId: String?,
        options: OptionLists
    ): BarsState.InfoBubble? {
        // Bubbles are chosen in priority order: a pending change, then a disabled bar, then the
        // data header explanation.
        val bookedOptions = options.bookedOptions

        // Without a group type there is no bubble.
        if (groupType == null) return null

        // A null or empty option id marks the header marker.
        val isHeader = TextUtils.isEmpty(optionId)
        val terminatingOption = ListUtils.filter(bookedOptions) { o -> o.status == TERMINATION_PLACED }.firstOrNull()
        val orderedOption = ListUtils.filter(bookedOptions) { o -> o.status == Status.ORDERED }.firstOrNull()

        // Create a bubble that explains what the current booking is changing to, instead of
        // what is currently booked.
        if (terminatingOption != null || orderedOption != null) {
            // The change bubble is shown on the header and on the ordered option's marker. With
            // only a termination, the ordered id is null, so only the header gets it. Example:
            // terminating T plus ordered O with amount "10" gives a bubble with T's date and unit
            // and amount "10".
            if (isHeader || optionId == orderedOption?.option?.id) {
                // Prefer the terminating option over the ordered one
                val activeOption = terminatingOption ?: orderedOption

                // If no ordered amount is known, assume 0.
                val amount = orderedOption?.option?.contingentAmount ?: "0"

                return createChangeBubble(context, activeOption!!, amount)
            }
        }

        // An invalid selection puts the disabled text on every marker that has no pending-change
        // bubble.
        if (!isSelectionValid(options)) {
            return BarsState.InfoBubble(context.getText(R.string.mixer_info_bubble_bar_disabled))
        }

        // The header of the data bar explains the data options
        if (isHeader && groupType == DATA) {
            return createDataInfoBubble(context, contractType)
        }

        return null
    }

    private fun getGroupLabel(
        context: Context,
        optionGroupType: OptionGroupType
    ): String {
        // Groups other than the three known ones get the empty string resource.
        return when (optionGroupType) {
            PHONE_CALLS -> context.getString(R.string.mixer_phone_calls_label)
            SMS -> context.getString(R.string.mixer_sms_label)
            DATA -> context.getString(R.string.mixer_data_label)
            else -> context.getString(R.string.empty)
        }
    }

    private fun getGroupUnit(
        context: Context,
        optionGroupType: OptionGroupType
    ): String {
        return when (optionGroupType) {
            PHONE_CALLS -> context.getString(R.string.mixer_phone_calls_unit)
            else -> context.getString(R.string.empty)
        }
    }

    /**
     * Booked options show an ordered or booked label with no unit; available options show their
     * price with their price unit; a null holder shows nothing.
     */
    private fun getStatusText(context: Context, optionHolder: OptionHolder?): CharSequence? {
        return when (optionHolder) {
            is BookedOption -> {
                // Only the ORDERED status group counts as ordered; every other status of a booked
                // option is shown as booked.
                val status = context.getString(if (optionHolder.status.group == OptionStatusGroup.ORDERED) {
                    R.string.mixer_status_ordered
                } else {
                    R.string.mixer_status_booked
                })
                // No unit is displayed for booked options.
                formatPrice(context, status, null)
            }
            is AvailableOption -> {
                val status = context.getString(R.string.mixer_marker_price, optionHolder.price)
                formatPrice(context, status, optionHolder.priceUnit)
            }
            else -> null // Other holders have no status text
        }
    }

    @DrawableRes
    private fun getBarBackground(groupType: OptionGroupType): Int {
        // Every group other than PHONE_CALLS and DATA uses the SMS background.
        return when (groupType) {
            PHONE_CALLS -> R.drawable.mixer_bar_phone_calls_background
            DATA -> R.drawable.mixer_bar_data_background
            else -> R.drawable.mixer_bar_sms_background
        }
    }

    // Returns the index of the snap marker that is currently activated
    private fun getSelectedIndex(options: OptionLists): Int {
        // Takes the first booked option with the same turbo flag that is not being terminated or
        // cancelled. Example: options A, B and C with B booked gives index 2. An option missing
        // from the list gives indexOf -1, which maps back to the header at 0.
        val selected = options.turboFilteredBooked.filter { isNotCancelling(it) }.firstOrNull()
        if (selected != null) {
            // Offset actual options up by one, since 0 is always the group header
            return options.turboFilteredOptions.indexOf(selected.option) + 1
        }
        return 0
    }

    @DrawableRes
    private fun getIconRes(groupType: OptionGroupType): Int {
        // Every group other than PHONE_CALLS and DATA uses the SMS icon.
        return when (groupType) {
            PHONE_CALLS -> R.drawable.markdown_phone_icon
            DATA -> R.drawable.markdown_earth_icon
            else -> R.drawable.markdown_sms_icon
        }
    }

    /**
     * A null list gives null, and one footnote missing its title or description drops the whole
     * list. An empty list still gives a FootnoteInfo, with empty html.
     */
    fun buildFootnotes(context: Context, footnotes: List<Footnote>?): BarsState.FootnoteInfo? {
        return footnotes?.let {
            if (footnotes.any { it.title.isNullOrEmpty() || it.description.isNullOrEmpty() }) {
                // Do not display invalid footnotes
                return null
            }
            val text = context.getString(R.string.mixer_footnote_title)
            val html = buildFootnoteHtml(footnotes)
            BarsState.FootnoteInfo(text, html)
        }
    }

    companion object {

        /**
         * One check instance is shared by every instance of this view model and is used only by
         * isSelectionValid.
         */
        private val availabilityCheck = OptionAvailabilityCheck()
    }

    // Options of one group, also split by their turbo flag.
    class OptionLists(
        customerModel: CustomerModel,
        groupType: OptionGroupType,
        turbo: Boolean) {

        /**
         * All lists are read once when the object is built, so later model changes need a new
         * OptionLists.
         */
        val allOptions = customerModel.getOptionsByGroupType(groupType)
        val bookedOptions = customerModel.getBookedOptionsByGroupType(groupType)
        val availableOptions = customerModel.getAvailableOptionsByGroupType(groupType)
        /**
         * The turbo filters keep only entries whose flag matches; a booked or available entry with
         * a null option never matches either value.
         */
        val turboFilteredOptions = allOptions.filter { it.turbo == turbo }
        val turboFilteredBooked = bookedOptions.filter { it.option?.turbo == turbo }
        val turboFilteredAvailable = availableOptions.filter { it.option?.turbo == turbo }
    }
}
