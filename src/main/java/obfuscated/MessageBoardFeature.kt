package obfuscated

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.messageboard.dashboard.MessageBoardView
import de.talvovio.meincongstar.features.messageboard.dashboard.MessageBoardViewModel

class MessageBoardFeature : DashboardComponent {

    /**
     * Built once and returned by every read of description.
     */
    override val description = ComponentDescription("messageBoard", 1000.0, 2, null)

    @Composable
    override fun Content(options: DisplayOptions) {
        MessageBoardView(options.modifier)
    }

    override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel {
        // The cast throws if the created view model is not a CardViewModel.
        return viewModelProvider.create(MessageBoardViewModel::class, null) as CardViewModel
    }
}
