package de.talvovio.meincongstar.features.changetariff

import android.content.Context

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.map
import de.talvovio.meincongstar.features.changetariff.ChangeTariffData.CurrentContract
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.meincongstar.shared.util.toLiveData

/**
 * Exposes the model's tariff change data as LiveData and derives the current contract and its
 * display color from it.
 */
class ChangeTariffViewModel @ViewModelInject constructor(
    private val context: Context,
    changeTariffModel: ChangeTariffModel
) : ViewModel() {

    val changeTariffData: RXLiveData<ChangeTariffData>
        = changeTariffModel.changeTariffData.toLiveData(true)

    /**
     * The non-null assertion throws if changeTariffData emits null.
     */
    val currentContract: LiveData<CurrentContract>
        = changeTariffData.map { it!!.currentContract }

    /**
     * The contract may be null in this lambda. Null then passes a null type, and isHomespot ==
     * true treats a null flag as false.
     */
    val currentContractColor: LiveData<Int>
        = currentContract.map(0) {
            ContextCompat.getColor(
                context,
                ChangeTariffStyles.contractColorRes(it?.type, it?.isHomespot == true)
            )
        }

}
