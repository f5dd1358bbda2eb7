package obfuscated

import androidx.compose.runtime.Composable

/**
 * A card the dashboard can show (bills, consumption, balance, messages, ...): how it is listed
 * ([description]), what it draws, and the view model that loads its data and tells whether the
 * card has something to show for the selected contract. Each feature contributes its cards to
 * the merged set of dashboard components.
 */
interface DashboardComponent {
    val description: ComponentDescription

    @Composable
    fun Content(options: DisplayOptions)

    fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel
}
