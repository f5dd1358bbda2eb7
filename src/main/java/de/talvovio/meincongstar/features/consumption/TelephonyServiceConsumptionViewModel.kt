/*
 * Adds usage text, usage colour and a usage bar percentage to the base consumption state.
 * loadConsumption subscribes to consumptionModel.consumption on the main thread. Each result first
 * resets every field. When the result has data, the code sets the refresh-failed headline if
 * needed, hands the result to the subclass's onConsumptionResult, and then fires
 * consumptionLoaded. onConsumptionResult is expected to call the show methods and setVolumes,
 * which go through updateUsageText. A result with null data leaves all fields in their reset
 * state, and stream errors only reach ErrorLogger.
 */
package de.talvovio.meincongstar.features.consumption

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.livedata.map
import de.talvovio.meincongstar.features.consumption.mars.ConsumptionResponse
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.shared.network.Resource
import de.talvovio.meincongstar.shared.util.Clock
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.penny.R
import rx.android.schedulers.AndroidSchedulers

abstract class TelephonyServiceConsumptionViewModel(
    application: Application,
    private val consumptionModel: ConsumptionModel,
    contractModel: ContractModel,
    protected val clock: Clock
) : ConsumptionViewModel(application, contractModel) {

    private val initialVolume = MutableLiveData<Long?>(null)
    val limitText = MutableLiveData<CharSequence?>(null)
    val usageText = MutableLiveData<CharSequence?>(null)
    val usageColorResId = MutableLiveData<Int?>(R.color.text_color_white)
    private val usagePercent = MutableLiveData<Float?>(null)
    /**
     * Implements the abstract consumptionInfo as a mutable field, which resetValues clears.
     */
    override val consumptionInfo = MutableLiveData<CharSequence?>(null)
    /**
     * The bar appears after setVolumes. resetValues clears usagePercent, so the bar hides for
     * results without volumes.
     */
    val showConsumptionBar: LiveData<Boolean> = usagePercent.map { it != null }
    /**
     * A one-shot event that emits true after each result with non-null data has been applied.
     */
    private val consumptionLoaded = SingleLiveEvent<Boolean>()

    abstract fun getVolumeWithInitialStringResId(): Int
    abstract fun getVolumeStringResId(): Int
    abstract fun getFlatRateStringResId(): Int

    protected abstract fun onConsumptionResult(resultWithMetadata : Resource<ConsumptionResponse>)

    private fun updateUsageText(usedVolume: Int, initialVolume: Int, flatRate: Boolean) {
        // Build the consumption text based on the usage and if a limit is present
        val usageText = when {
            flatRate -> {
                ResourceFormatter.format(application, getFlatRateStringResId(), usedVolume)
            }
            initialVolume > 0 -> {
                ResourceFormatter.format(application, getVolumeWithInitialStringResId(), usedVolume, initialVolume)
            }
            else -> {
                ResourceFormatter.format(application, getVolumeStringResId(), usedVolume)
            }
        }

        // Set the usage text
        this.usageText.value = usageText

        // The colour is limit_exceeded only when a limit of at least 1 exists and usage is above
        // it. For example, 1200 of 1000 is exceeded, while 1000 of 1000, or any usage with a limit
        // of 0, stays white.
        val color = if (initialVolume in 1 until usedVolume) {
            R.color.limit_exceeded
        } else {
            R.color.text_color_white
        }

        this.usageColorResId.value = color
    }

    override fun refresh() {
        consumptionModel.refresh()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Also clears the headline and this class's fields. The colour returns to the white default
     * rather than null.
     */
    override fun resetValues() {
        super.resetValues()
        headline.value = null
        initialVolume.value = null
        limitText.value = null
        usageText.value = null
        usageColorResId.value = R.color.text_color_white
        usagePercent.value = null
        consumptionInfo.value = null
    }

    fun showConsumption(consumption: Int) {
        // Passing 0 as the initial volume means no limit, so the plain volume string is used and
        // the colour stays white.
        updateUsageText(consumption, 0, false)
    }

    fun showConsumptionWithVolume(consumption: Int, volume: Int) {
        updateUsageText(consumption, volume, false)
    }

    fun showConsumptionWithFlatRate(consumption: Int, flatRate: Boolean) {
        updateUsageText(consumption, 0, flatRate)
    }

    fun setVolumes(initialVolume: Int, usedVolume: Int) {
        // Set the initial volume and display the usage bar
        this.initialVolume.value = initialVolume.toLong()
        // The percentage is capped at 100. For example, 750 of 1000 gives 75f, and 1500 of 1000
        // gives 100f.
        usagePercent.value = minOf((usedVolume.toFloat() / initialVolume) * 100, 100f)
    }

    private fun onResultReceived(resultWithMetadata : Resource<ConsumptionResponse>) {
        // Resetting first stops fields from a previous result from lingering when the new result
        // sets fewer of them.
        resetValues()

        if (resultWithMetadata.data != null) {
            if (resultWithMetadata.isRefreshFailed) {
                headline.value = resources.getString(R.string.consumption_refresh_failed)
            } else {
                headline.value = null
            }
            onConsumptionResult(resultWithMetadata)
            // This fires only after the subclass has filled the fields, so observers see the
            // finished state.
            consumptionLoaded.value = true
        }
    }

    override fun loadConsumption() {
        // observeOn moves result handling to the main thread, which the LiveData value setters
        // require. Each call adds one more subscription, and every subscription ends when the
        // model is cleared.
        disposables.add(consumptionModel.consumption.observeOn(AndroidSchedulers.mainThread()).subscribe({ onResultReceived(it) }, ErrorLogger.INSTANCE))
    }
}
