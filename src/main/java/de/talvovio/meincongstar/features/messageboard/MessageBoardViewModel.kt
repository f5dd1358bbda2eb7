/*
 * Turns the repository's message board stream into LiveData for the UI. The observable is
 * delivered on the Android main thread and converted once into an RXLiveData holder. Three
 * LiveData values are mapped from that holder. A null board maps to false flags and an empty
 * message list, so observers never receive null.
 */
package de.talvovio.meincongstar.features.messageboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import de.talvovio.livedata.map
import de.talvovio.meincongstar.shared.util.RXLiveData
import de.talvovio.meincongstar.shared.util.toLiveData
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import timber.log.Timber

class MessageBoardViewModel @Inject constructor(
    model: MessageBoardRepository
) : ViewModel() {

    private val messageBoardData: RXLiveData<MessageBoardData?>
    val showMessageBoard: LiveData<Boolean>
    val showCircleIndicator: LiveData<Boolean>
    val messages: LiveData<List<Message>>

    init {
        /*
        * Errors are only logged, there is no retry. If any error occurs, null is provided to
        * the UI instead of message board data.
         */
        val messageBoardObservable = model.getMessageBoardData()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(MessageBoardErrorLogger)
            .onErrorReturn(MessageBoardErrorFallback)

        // All three mapped LiveData below read from this single holder, so they change together on
        // each emission.
        messageBoardData = messageBoardObservable.toLiveData(resubscribe = false)
        showMessageBoard =
            messageBoardData.map { messageBoardData -> messageBoardData?.isShowMessageBoard ?: false }
        showCircleIndicator =
            messageBoardData.map { messageBoardData -> messageBoardData?.isShowCircleIndicator ?: false }
        // orEmpty yields an empty list both when the board is null and when its messages are null.
        messages = messageBoardData.map { messageBoardData -> messageBoardData?.messages.orEmpty() }
    }

    /**
     * Calls subscribe on the holder that the mapped LiveData read from.
     */
    fun reload() {
        messageBoardData.subscribe()
    }

    private object MessageBoardErrorLogger : Action1<Throwable> {
        override fun call(error: Throwable) {
            Timber.e(error, "Error retrieving messages from mars")
        }
    }

    private object MessageBoardErrorFallback : Func1<Throwable, MessageBoardData?> {
        override fun call(error: Throwable?): MessageBoardData? {
            return null
        }
    }
}
