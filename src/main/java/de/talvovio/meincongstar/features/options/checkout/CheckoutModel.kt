package de.talvovio.meincongstar.features.options.checkout

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.options.mars.OptionOrder
import de.talvovio.meincongstar.features.options.mars.OrderOptionResponse
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.database.Option
import de.talvovio.meincongstar.shared.network.MarsService
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.adapter.rxjava.Result
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The options the customer is about to order in the older app: the option chosen in each option
 * group (a classic tariff's screens choose one option, the mixer one per group) against the option
 * booked there, and the order and cancellation calls of the older backend.
 */
@ApplicationScope
@Singleton
class CheckoutModel @Inject constructor(
    private val marsService: MarsService,
    private val customerModel: CustomerModel
) {
    /** The option booked in each group when its choice began; null for none. */
    private val bookedSelection = LinkedHashMap<OptionGroupType, Option?>()

    /** The option chosen in each group; null for none. */
    private val selection = LinkedHashMap<OptionGroupType, Option?>()

    private val selectionChanges = BehaviorSubject.create<Map<OptionGroupType, Option?>>(emptyMap())

    /** The chosen options of the groups whose choice differs from the booking. */
    val checkoutItems: Observable<Map<OptionGroupType, Option>> = selectionChanges.map { chosen ->
        chosen.filter { (group, option) -> option != null && option != bookedSelection[group] }
            .mapValues { it.value!! }
    }

    /** The options chosen in all groups, changed or not. */
    val selectedOptionsObservable: Observable<Collection<Option>> =
        selectionChanges.map { chosen -> chosen.values.filterNotNull() }

    /** Forgets every choice. */
    fun reset() {
        bookedSelection.clear()
        selection.clear()
        publish()
    }

    /** Starts the order of [option] in its group, in place of the option booked there. */
    fun startCheckout(option: Option, groupType: OptionGroupType?) {
        val group = groupType ?: option.groupType ?: return
        initOption(customerModel.getBookedOptionsByGroupType(group).firstOrNull()?.option, group)
        selectOption(option, group)
    }

    /** Sets the group's booked option, which is also its choice until another is selected. */
    fun initOption(option: Option?, groupType: OptionGroupType) {
        bookedSelection[groupType] = option
        selection[groupType] = option
        publish()
    }

    /** Chooses [option] (null: none) in the group. */
    fun selectOption(option: Option?, groupType: OptionGroupType) {
        if (!bookedSelection.containsKey(groupType)) {
            bookedSelection[groupType] = null
        }
        selection[groupType] = option
        publish()
    }

    /** What the checkout shows and orders: one entry per group whose choice changed. */
    val checkoutData: CheckoutData
        get() {
            val service = customerModel.getService()
            val entries = LinkedHashMap<OptionGroupType, CheckoutEntry>()
            selection.forEach { (group, option) ->
                val booked = bookedSelection[group]
                if (option == booked) return@forEach
                val bookedOption = customerModel.getBookedOptionsByGroupType(group).firstOrNull { it.option == booked }
                val groupContent = customerModel.getOptionGroupContent(group)
                entries[group] = CheckoutEntry(
                    availableOption = option?.let { customerModel.getAvailableOption(it) },
                    groupType = group,
                    optionTitle = option?.name,
                    mainContent = option?.checkoutText ?: groupContent?.nullOptionCheckoutText,
                    earliestChangeDate = bookedOption?.earliestChangeDate,
                    footnotes = option?.footnotes ?: groupContent?.noOptionFootnotes,
                    contingentAmount = option?.contingentAmount ?: "0",
                    contingentUnit = option?.contingentUnit,
                    newOption = option?.id?.toIntOrNull(),
                    oldOptionId = booked?.id,
                    replacedOptionName = booked?.name
                )
            }
            return CheckoutData(
                servicePresentation = service?.presentation,
                checkoutEntries = entries,
                totalPrice = entries.values.map { it.availableOption?.price ?: 0F }.sum(),
                pibLink = service?.productInformationSheetUrl
            )
        }

    /** Orders the entries of [checkoutData]; emits whether the backend took the order. */
    fun placeOrder(checkoutData: CheckoutData): Observable<Boolean> =
        order(checkoutData.checkoutEntries.map { (group, entry) ->
            OptionOrder(group.stringRepresentation, entry.availableOption?.option?.id, entry.oldOptionId)
        })

    /** Cancels the booked option (orders no option in its group); emits whether it worked. */
    fun cancelOption(bookedOption: BookedOption): Observable<Boolean> =
        order(listOf(OptionOrder(bookedOption.option?.groupType?.stringRepresentation, null, bookedOption.optionId)))

    private fun order(orders: List<OptionOrder>): Observable<Boolean> =
        marsService.orderOption(orders).map { result: Result<OrderOptionResponse> ->
            if (result.isError) throw result.error()!!
            result.response()!!.isSuccessful
        }

    private fun publish() = selectionChanges.onNext(LinkedHashMap(selection))
}
