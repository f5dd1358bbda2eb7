/*
 * Holds one activity-result event stream that survives the activity's configuration changes.
 */
package de.talvovio.meincongstar.features.main

import androidx.lifecycle.ViewModel
import de.talvovio.livedata.SingleLiveEvent

class BaseActivityViewModel : ViewModel() {
    val activityResults: SingleLiveEvent<ActivityResult> = SingleLiveEvent()
}
