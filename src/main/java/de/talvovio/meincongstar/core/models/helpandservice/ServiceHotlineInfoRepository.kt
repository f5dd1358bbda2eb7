package de.talvovio.meincongstar.core.models.helpandservice

import android.content.res.Resources
import de.talvovio.penny.R
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The service hotline: its number and its opening hours, one line each. */
data class ServiceHotlineInfo(val openingHours: List<String>, val hotlineNumber: String)

/**
 * Where the hotline card reads the service hotline from: the app's own hotline number and opening
 * hours.
 */
@Singleton
class ServiceHotlineInfoRepository @Inject constructor(resources: Resources) {

    private val info = MutableStateFlow(
        ServiceHotlineInfo(
            openingHours = resources.getStringArray(R.array.hotline_opening_hours).toList(),
            hotlineNumber = resources.getString(R.string.hotline_number)
        )
    )

    fun serviceHotlineInfo(): StateFlow<ServiceHotlineInfo> = info
}
