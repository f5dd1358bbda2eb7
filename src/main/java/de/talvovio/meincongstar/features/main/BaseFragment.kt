package de.talvovio.meincongstar.features.main

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import de.talvovio.injection.InjectedViewModelFactory
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.shared.tracking.TrackedEvent

/**
 * The base of the older app's fragments, shown inside a [BaseActivity]: injected from the
 * activity's scope, its view models too (as the activity's), tracking through it.
 */
abstract class BaseFragment : Fragment() {

    val baseActivity: BaseActivity get() = requireActivity() as BaseActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Injector[requireActivity().javaClass].inject(this)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = InjectedViewModelFactory(requireActivity(), this, arguments ?: Bundle())

    fun trackEvent(eventType: TrackedEvent) {
        baseActivity.trackEvent(eventType)
    }
}
