/*
 * Marks the customer as loading, refetches it, leaves the current screen, and shows a success
 * notice along with that screen's back-stack title.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.libs.navigation.NavController
import de.talvovio.penny.R
import obfuscated.ComposeErrors

internal suspend fun ChangeContactDataViewModel.fetchUpdatedCustomerFromServer() {

    customerRepository.state.isLoading.value = true
    customerRepository.fetchCustomer(ComposeErrors.create(0))
    // Read before popping, so the title belongs to the entry being left.
    val previousBackStackRoute = navController.currentBackStack.lastOrNull()?.title
    NavController.popBackStack(navController)
    notificationHandler.show(
        R.string.change_contact_data_success,
        previousBackStackRoute
    )
}
