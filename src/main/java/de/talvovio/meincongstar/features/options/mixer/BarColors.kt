package de.talvovio.meincongstar.features.options.mixer

import androidx.annotation.ColorRes
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.penny.R

/**
 * The colours of the mixer's bars: calls, SMS and data each have their own, in a prepaid and a
 * postpaid shade, as in the current mix.
 */
object BarColors {

    @ColorRes
    fun getColorRes(groupType: OptionGroupType, contractType: ContractType): Int {
        val prepaid = contractType == ContractType.PRE_PAID
        return when (groupType) {
            OptionGroupType.TELEPHONY -> if (prepaid) R.color.mixer_prepaid_phone_calls else R.color.mixer_postpaid_phone_calls
            OptionGroupType.DATA -> if (prepaid) R.color.mixer_prepaid_data else R.color.mixer_postpaid_data
            else -> if (prepaid) R.color.mixer_prepaid_sms else R.color.mixer_postpaid_sms
        }
    }
}
