/*
 * Loads the option groups for the stored customer and contract and turns each network group into
 * an OptionGroup. The ids are checked first, and the request runs on the IO dispatcher. Each
 * group's type is converted once and copied into every available and booked option built for it.
 * Available options always appear. Booked options whose status code Status.fromCode cannot resolve
 * are left out.
 */
package de.talvovio.meincongstar.core.models.options

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.options.mars.AvailableOptionState
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.main.mars.Status
import kotlinx.coroutines.withContext
import obfuscated.ApiEnumConverter
import obfuscated.AppDispatchers
import obfuscated.AvailableOption
import obfuscated.BookedOption
import obfuscated.DiscountItem
import javax.inject.Inject
import obfuscated.OptionGroup
import obfuscated.OptionItem
import obfuscated.ProtectedApiService
import obfuscated.Repository
import javax.inject.Singleton

/**
 * Holds no state of its own: every call reads the current ids from SystemDataStore, so a change of
 * contract shows up on the next call without rebuilding this singleton.
 */
@Repository
@Singleton
class OptionGroupsRepository @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val systemDataStore: SystemDataStore
) {
    suspend fun getOptionGroups(): List<OptionGroup> = withContext(AppDispatchers.io) {
        // The guard must run before the ids are read and sent, so a request never goes out with
        // the -1 ids named in the message.
        systemDataStore.requireIds("customerId and contractId cannot be -1 when fetching option groups!")

        val customerId = systemDataStore.customerId
        val contractId = systemDataStore.contractId
        // The response is mapped one to one, so the result has one OptionGroup per returned group,
        // in the same order.
        return@withContext protectedServices.api.getOptionGroups(
            customerId = customerId,
            contractId = contractId
        ).map {
            // The converted type is stored once here so that the group, its available options and
            // its booked options all carry the same value.
            val type = ApiEnumConverter.convert(OptionGroupType, it.type)
            // A null availableOptions or bookedOptions list gives an empty list instead of
            // failing, so a group with nothing in it still appears.
            OptionGroup(
                type = type,
                title = it.name,
                availableOptions = it.availableOptions.orEmpty().map {
                    // Footnotes become discounts numbered from 1 in list order, so footnotes [a,
                    // b] give indexNumber 1 and 2, each with forOption true. Any status string
                    // outside the four listed values falls back to NOT_BOOKABLE. A null promotions
                    // list gives no OptionItems, and every built item has isAlwaysVisible false.
                    AvailableOption(
                        productId = it.productId,
                        title = it.name,
                        type = type,
                        tariffOptionLegalInfoBulletPoints = it.legalInfoBullets.map { it.description },
                        isSalesStopped = it.disabled,
                        discounts = it.footnotes.orEmpty().mapIndexed { index, optionAvailableDiscountDto ->
                            DiscountItem(
                                indexNumber = index + 1,
                                title = optionAvailableDiscountDto.title,
                                description = optionAvailableDiscountDto.description,
                                forOption = true
                            )
                        },
                        promotionalOffer = it.recurringPrice.promotionalOffer,
                        predecessorId = it.predecessorId,
                        price = it.recurringPrice.durationLabel,
                        originalPriceInEuroCent = it.recurringPrice.originalPrice,
                        chargedPriceInEuroCent = it.recurringPrice.chargedPrice,
                        toggleState = when (it.status) {
                            "CAN_BOOK_NEW_OPTION" -> AvailableOptionState.CAN_BOOK_NEW_OPTION
                            "CAN_REPLACE_OTHER_OPTION" -> AvailableOptionState.CAN_REPLACE_OTHER_OPTION
                            "NOT_BOOKABLE" -> AvailableOptionState.NOT_BOOKABLE
                            "BLOCKED_BY_OTHER_OPTION" -> AvailableOptionState.BLOCKED_BY_OTHER_OPTION
                            else -> AvailableOptionState.NOT_BOOKABLE
                        },
                        promotions = it.recurringPrice.promotions.orEmpty()
                            .map { promotion ->
                                OptionItem(
                                    optionId = promotion.id,
                                    text = promotion.discountAmount,
                                    subText = promotion.description,
                                    iterationDuration = promotion.iterations,
                                    iterationDurationType = promotion.iterationType,
                                    iterationUnit = promotion.iterationUnit,
                                    iterationUnitMultiplier = promotion.iterationUnitMultiplier,
                                    iterationDescription = promotion.iterationDescription,
                                    isAlwaysVisible = false
                                )
                            }
                    )
                },
                bookedOptions = it.bookedOptions
                    .orEmpty()
                    .mapNotNull mapBookedOptions@{ bookedOptionDto ->
                        // booked options with an unknown status code are skipped
                        val status = Status.fromCode(bookedOptionDto.status.code) ?: return@mapBookedOptions null
                        // endDate is always null here; the requested end date and the earliest
                        // change date come from the DTO instead.
                        BookedOption(
                            productId = bookedOptionDto.productId,
                            title = bookedOptionDto.name,
                            type = type,
                            tariffBookingId = bookedOptionDto.id,
                            status = status,
                            startDate = bookedOptionDto.startDate,
                            endDate = null,
                            requestedEndDate = bookedOptionDto.endDateRequested,
                            earliestPossibleEndDate = bookedOptionDto.earliestChangeDate,
                            isCancellable = bookedOptionDto.allowCancel
                        )
                    }
            )
        }
    }
}
