package de.talvovio.libs.navigation

import android.os.Parcelable
import java.io.Serializable
import obfuscated.BaseViewModel

/**
 * Receives the result of a presented destination when coming back from it.
 */
interface ResultReceiver<ResultType : Parcelable?, ViewModelType : BaseViewModel> : Serializable {
    /**
     * Function to deliver the result of the presented destination.
     * @param result the result to deliver to the calling destination
     * @param viewModel the view model that handles the result
     */
    fun deliverResult(result: ResultType, viewModel: ViewModelType)
}
