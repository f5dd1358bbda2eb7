package obfuscated

import de.talvovio.meincongstar.features.messageboard.dashboard.MessageBoardView
import de.talvovio.meincongstar.features.messageboard.dashboard.MessageBoardViewModel

class MessageBoardFeature : Feature {

    /**
     * Built once and returned by every getDescription call.
     */
    private val description = FeatureDescriptor("messageBoard", 1000.0)

    override fun getDescription(): FeatureDescriptor {
        return description
    }

    override fun content(displayOptions: DisplayOptions, compose: androidx.compose.runtime.b) {
        // Every K call here is matched by B after the view.
        compose.K(-1591330070)
        MessageBoardView(
            0,
            0,
            compose,
            displayOptions.modifier
        )
        compose.B()
    }

    override fun createViewModel(viewModelProvider: ViewModelFactory): FeatureViewModel {
        // The cast throws if the created view model is not a FeatureViewModel.
        return viewModelProvider.create(MessageBoardViewModel::class, null) as FeatureViewModel
    }
}
