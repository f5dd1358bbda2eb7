/*
 * Round-trips a fully filled ChangeTariffData through an Android Parcel and compares the result
 * piece by piece. The comparison is split because an option's checkout is an array, and data class
 * equality compares arrays by identity. Any object holding that array is therefore compared with
 * it blanked, and the array itself is checked by its contents.
 */
package de.talvovio.meincongstar.features.changetariff

import android.os.Parcel
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.database.Footnote
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChangeTariffDataTest {

    /**
     * The tariff change travels between its screens as a parcel: every nested product, option,
     * price, partner product and the successor contract come back as they were, the nullable
     * values as null.
     */
    @Test
    fun changeTariffDataSurvivesAParcel() {
        val option = ChangeTariffData.Option(
            id = "o1", groupId = "g1", name = "Daten 2 GB", checkout = arrayOf("2 GB mehr"),
            footnotes = listOf(Footnote(1, "Hinweis", "Gilt 30 Tage", true)),
            recurringPrice = ChangeTariffData.Price(chargedPriceInteger = "2", chargedPriceFraction = "00", chargedPrice = 2.0)
        )
        val product = ChangeTariffData.Product(
            id = "p1", name = "Allnet M", isFlex = true, isHomespot = true, navigationToWebRequired = true,
            price = ChangeTariffData.Price(
                durationLabel = "/ Monat", chargedPrice = 9.99,
                promotions = listOf(ChangeTariffData.Promotion(id = 7L, campaignName = "Sommer"))
            ),
            bullets = listOf(ChangeTariffData.Bullet(type = OptionGroupType.DATA, description = "5 GB")),
            optionGroups = listOf(
                ChangeTariffData.OptionGroup(
                    id = "g1", type = OptionGroupType.DATA, maxSelectionCount = 1,
                    subGroups = listOf(ChangeTariffData.SubGroup(type = "BASIC", options = listOf(option)))
                )
            ),
            type = ContractType.PRE_PAID
        )
        // partnerProducts holds a copy with optionGroups set to null, so a null nested list is
        // written and read as well; resultMessage is left unset.
        val data = ChangeTariffData(
            tariffChangeAllowed = true,
            resultCode = 3,
            currentContract = ChangeTariffData.CurrentContract(type = ContractType.POST_PAID, number = "4711", bankAccountKnown = true),
            prepaidProducts = listOf(product),
            partnerProducts = mapOf("p2" to product.copy(id = "p3", isFlex = false, optionGroups = null)),
            successorContract = ChangeTariffData.SuccessorContract(name = "Allnet M", status = 1, type = ContractType.PRE_PAID)
        )

        val parcel = Parcel.obtain()
        data.writeToParcel(parcel, 0)
        // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read from
        // the start.
        parcel.setDataPosition(0)
        val restored = ChangeTariffData.createFromParcel(parcel)
        // recycle hands the parcel back to Android's pool; restored no longer needs it.
        parcel.recycle()

        // Emptying prepaidProducts on both sides takes the one array-holding branch out of this
        // equals; the partner copy has no option groups, so it can be compared as it is.
        assertEquals(data.copy(prepaidProducts = emptyList()), restored.copy(prepaidProducts = emptyList()))
        val restoredProduct = restored.prepaidProducts.single()
        assertEquals(product.copy(optionGroups = null), restoredProduct.copy(optionGroups = null))
        // Each single() also asserts that exactly one item came back at that level.
        val restoredOption = restoredProduct.optionGroups!!.single().subGroups!!.single().options!!.single()
        // The array is compared by content through toList, then blanked for the equals on the rest
        // of the option.
        assertEquals(listOf("2 GB mehr"), restoredOption.checkout!!.toList())
        assertEquals(option.copy(checkout = null), restoredOption.copy(checkout = null))
        assertEquals(null, restored.resultMessage)
    }
}
