/*
 * Renders the shopping cart view directly from a hand-built state, with no backend or navigation,
 * and reads the two totals it shows. The helpers build prices, options and extra SIMs, setting
 * only the fields the totals depend on. One option is monthly and one is one-time, so each kind of
 * charge gets its own line. The view's callback is left empty because the test performs no action.
 */
package de.talvovio.meincongstar.features.productchange

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.features.productchange.data.OrderDetails
import de.talvovio.meincongstar.features.productchange.data.TotalPrice
import de.talvovio.meincongstar.features.productchange.shoppingcart.ShoppingCartUiState
import de.talvovio.meincongstar.features.productchange.shoppingcart.ProductChangeShoppingCartView
import obfuscated.Price
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The cart's totals: the tariff, its options and the extra SIM cards add up per kind of charge,
 * monthly first and what is charged once below it, as the cart shows them.
 */
@RunWith(RobolectricTestRunner::class)
class ShoppingCartTotalsTest {

    @get:Rule
    val rule = createComposeRule()

    /**
     * Splits the amount into whole euros and a two-digit cent string. For example, 19.99 gives
     * "19" and round(1999) % 100 = 99, so "99"; 5.0 gives "5" and "00". The label names the kind
     * of charge, such as "mtl." or "einmalig".
     */
    private fun price(label: String, amount: Double) =
        Price(label, amount.toInt().toString(), "%02d".format(Math.round(amount * 100) % 100), amount, amount, null, null, false)

    /**
     * Only the id, its derived name and the price matter here. The remaining fields are empty,
     * null, blank or true.
     */
    private fun option(id: String, price: Price) = OrderDetails.ProductOption.OptionSelection(
        id, "Option $id", null, null, emptyList(), emptyList(), price, "", true, "", null, null, null
    )

    /**
     * Each extra SIM carries its list's monthly price of 5,00 €. The label is appended to a fixed
     * digit string, so the two SIMs' identifiers differ.
     */
    private fun sim(label: String) = OrderDetails.AdditionalSim(
        OrderDetails.OrderSimList("MultiSIM", emptyList(), price("mtl.", 5.0), "5,00 €", null, null, null, null, null, null),
        OrderDetails.OrderSimList.OrderSim(label, "894902000000000$label", "ESIM")
    )

    @Test
    fun monthlyAndOneTimeTotalsOfTariffOptionsAndSimsAreShown() {
        // The tariff price serves both as the cart's base price and as the tariff part of
        // TotalPrice.
        val tariff = price("mtl.", 19.99)
        val total = TotalPrice(
            null, "mtl.", tariff, emptyList(),
            listOf(option("A", price("mtl.", 5.01)), option("B", price("einmalig", 9.99))),
            listOf(sim("1"), sim("2"))
        )
        val cart = ShoppingCartUiState.ShoppingCartData("Allnet Flat L", emptyList(), tariff, "")
        rule.setContent {
            ProductChangeShoppingCartView(
                ShoppingCartUiState(DialogState.DialogHidden, 0, cart, emptyList(), total, "Start am 01.02.2027", null),
            ) {}
        }

        // 19,99 + 5,01 + 2 x 5,00 a month; the one-time option apart.
        rule.onNodeWithTag("shopping cart total price").assertTextEquals("35,00 € mtl.")
        // The one-time option stays out of the monthly total and shows alone with its own label.
        rule.onNodeWithTag("shopping cart secondary total price").assertTextEquals("9,99 € einmalig")
    }
}
