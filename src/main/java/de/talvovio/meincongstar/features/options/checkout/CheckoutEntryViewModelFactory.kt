/*
 * Hands the confirmation entry's data to a new CheckoutEntryViewModel, so each entry gets its own
 * view model instance.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.talvovio.meincongstar.features.main.mars.ServicePresentation

/**
 * Creates the view model of one entry of the order confirmation.
 */
class CheckoutEntryViewModelFactory(
    private val context: Context,
    private val checkoutEntry: CheckoutEntry,
    private val servicePresentation: ServicePresentation,
    private val productInformationSheetURLString: String?
) : ViewModelProvider.Factory {

    /**
     * Whatever modelClass is asked for, this returns a CheckoutEntryViewModel, so asking for any
     * other class fails with a ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CheckoutEntryViewModel(context, checkoutEntry, servicePresentation, productInformationSheetURLString) as T
}
