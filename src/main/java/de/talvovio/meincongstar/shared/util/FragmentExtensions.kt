package de.talvovio.meincongstar.shared.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import de.talvovio.injection.InjectedViewModelFactory

/**
 * Creates view models with the [InjectedViewModelFactory], passing the fragment's arguments or an empty bundle.
 */
internal inline fun <reified VM : ViewModel> Fragment.injectedViewModels() = viewModels<VM> {
    // Runs lazily on first view model access; requireContext throws unless the fragment is
    // attached by then, and missing arguments become an empty Bundle.
    InjectedViewModelFactory(
        requireContext(),
        this,
        arguments ?: Bundle())
}
