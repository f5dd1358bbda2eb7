/*
 * Shows data consumption by binding its layout to a DataConsumptionViewModel that is scoped to the
 * host activity. onCreateView inflates the binding, gives it the view model and the view
 * lifecycle, and sets up a vertical list. It also routes the info text button to the data pass URL
 * and the view model's openAvailableDataPassesEvent to the screen that lists available passes.
 * Screen views and data pass taps are sent as tracking events.
 */
package de.talvovio.meincongstar.features.consumption.data

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.databinding.ConsumptionViewDataBinding
import de.talvovio.meincongstar.features.bookdatapasses.ChooseFromAvailableDataPassesActivity
import de.talvovio.meincongstar.features.consumption.ConsumptionFragment
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.customviews.InfoTextView
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

class DataConsumptionFragment : ConsumptionFragment<DataConsumptionViewModel>() {
    /**
     * Scoping the view model to the activity means fragments of the same activity share one
     * instance, and it outlives recreation of this fragment.
     */
    override val viewModel: DataConsumptionViewModel by viewModels(ownerProducer = { requireActivity() })
    /**
     * The value is injected, so openDataPassUrl throws if injection has not happened before it
     * runs.
     */
    @Inject lateinit var externalUrls: ExternalUrls

    lateinit var binding: ConsumptionViewDataBinding

    override fun onTrackScreen() {
        trackEvent(LegacyTrackedEvents.TAP_DATA_CONSUMPTION_DETAILS)
    }

    fun openDataPassUrl() {
        // The tap is tracked before the page is opened, with its URL and title read from
        // resources.
        trackEvent(LegacyTrackedEvents.TAP_DATAPASS)

        externalUrls.openUrl(
            requireContext(),
            resources.getString(R.string.data_consumption_data_pass_url),
            resources.getString(R.string.data_consumption_data_pass_title)
        )
    }

    fun openAvailableDataPasses() {
        baseActivity.launchActivity(ChooseFromAvailableDataPassesActivity::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ConsumptionViewDataBinding.inflate(inflater)
        binding.viewModel = viewModel
        // Without a lifecycle owner, LiveData expressions in the layout would not update.
        binding.setLifecycleOwner(this.viewLifecycleOwner)

        binding.recyclerView.let {
            // The list does not take part in nested scrolling with its parent.
            it.isNestedScrollingEnabled = false
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
        }

        val view = binding.root

        // The !! throws if the inflated layout lacks usage_info_text.
        view.findViewById<InfoTextView>(R.id.usage_info_text)!!.setOnButtonClickListener {
            openDataPassUrl()
        }
        // Observing with the view lifecycle removes this observer when the view is destroyed, so a
        // recreated view does not add a duplicate.
        viewModel.openAvailableDataPassesEvent.observe(viewLifecycleOwner, Observer {
            openAvailableDataPasses()
        })

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
