/*
 * Dashboard tile for SMS balance. Its description sets id smsLarge, sort priority 3.8, span 2 and
 * a category title read from resources once, at construction. Content renders SmsView, and
 * createViewModel supplies the backing view model.
 */
package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.features.consumption.balance.SmsView
import de.talvovio.penny.R

class SmsTileDescriptor(resources: Resources) : DashboardComponent {

    override val description = ComponentDescription(
        id = "smsLarge",
        sortOrderPriority = 3.8,
        span = 2,
        category = ComponentCategory(resources.getString(R.string.dashboard_component_category_sms))
    )

    @Composable
    override fun Content(options: DisplayOptions) {
        SmsView(testTagSuffix = "overview large", displayOptions = options)
    }

    override fun createViewModel(viewModelProvider: ScreenViewModelFactory): CardViewModel {
        // initialize runs inside apply, so the view model is returned already initialized.
        return viewModelProvider.create(SmsConsumptionViewModel::class, null).apply {
            initialize()
        }
    }
}
