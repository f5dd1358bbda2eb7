package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.consumption.balance.SmsView
import de.talvovio.penny.R

class SmsTileDescriptor(resources: Resources) : TileDescriptor {

    override val description = TileDescription(
        type = "smsLarge",
        refreshIntervalMinutes = 3.8,
        isPremium = false,
        size = 2,
        title = TextValue(resources.getString(R.string.dashboard_component_category_sms))
    )

    @Composable
    override fun Content(options: DisplayOptions) {
        SmsView(numbersStyle = "overview large", options = options)
    }

    /**
     * The provider is asked with a null second argument, and initialize() runs on the returned
     * model every time this method is called.
     */
    override fun createViewModel(viewModelProvider: TileViewModelProvider): TileViewModel {
        return viewModelProvider.get(SmsConsumptionViewModel::class, null).apply {
            initialize()
        }
    }
}
