/*
 * Validates the IBAN through the payment account repository. Once that returns, it opens the
 * shopping cart with the product choices and the validated account data. If validateBankAccount
 * throws, there is no navigation and no consent change.
 */
package de.talvovio.meincongstar.features.productchange.bankaccount

import android.os.Bundle
import de.talvovio.meincongstar.core.network.mars.bankaccount.ValidateIbanRequest

internal suspend fun ProductChangeBankAccountViewModel.validateBankAccountData(iban: String) {
    val bankAccountData = paymentAccountRepository.validateBankAccount(
        ValidateIbanRequest(iban)
    )

    // Hands the current product configuration and the validated account on to the shopping cart
    navController.navigateToPath(
        "product_change_shopping_cart",
        Bundle().apply {
            putBoolean("isFlexSelected", isFlexSelected.value)
            // Bundle array setters take an ArrayList, so each list is copied into one.
            putStringArrayList("selectedOptionIds", ArrayList(selectedOptionIds.value))
            putParcelableArrayList(
                "selectedAdditionalSims",
                ArrayList(selectedAdditionalSims.value)
            )
            putParcelable("product change configurator data", bankAccountData)
        }
    )
    sepaConsent.update(false)
}
