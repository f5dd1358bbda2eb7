/*
 * Inflates the prepaid balance layout through data binding and gives it a PrepaidBalanceViewModel
 * scoped to the host activity, so that state outlives this fragment's view.
 */
package de.talvovio.meincongstar.features.prepaidbalance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import de.talvovio.meincongstar.databinding.PrepaidBalanceBinding
import de.talvovio.meincongstar.features.main.BaseFragment
import de.talvovio.penny.R

class PrepaidBalanceFragment : BaseFragment() {

    // Shares the activity's view model store, created with the fragment's default factory
    val viewModel: PrepaidBalanceViewModel by viewModels({ requireActivity() })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val binding = DataBindingUtil.inflate<PrepaidBalanceBinding>(
            inflater, R.layout.prepaid_balance, container, false
        )
        // Using the view's lifecycle stops bound updates when the view is destroyed while the
        // fragment itself lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        return binding.root
    }
}
