package de.talvovio.meincongstar.features.helpandservice.privacy

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The privacy policy of the older app (PrivacyActivity): loads the text from the backend
 * (v12/privacy-policy, HTML) and, when a screen waits for the user to have read it, lets him
 * confirm that.
 */
class PrivacyViewModel @ViewModelInject constructor(
    private val marsService: MarsService
) : ViewModel() {

    /** Set by the screen: a caller waits for the confirmation, so the confirm button shows. */
    val startedForResult = MutableLiveData(false)

    val loading = MutableLiveData(false)

    /** The user confirmed having read the policy. */
    val finishEvent = SingleLiveEvent<Boolean>()

    /** Loading the policy failed. */
    val errorEvent = SingleLiveEvent<Throwable>()

    private var loadingText: Subscription? = null

    /**
     * Loads the policy into [textView], its links clickable. The backend's marker for links
     * leaving the app is dropped.
     */
    fun loadPrivacyText(textView: TextView) {
        loadingText?.unsubscribe()
        loading.value = true
        loadingText = marsService.getPrivacyPolicy()
            .map { Resource.fromResult(it) }
            .map { resource ->
                val body = resource.data ?: throw resource.error ?: IllegalStateException("privacy policy without text")
                body.use { it.string() }
                    .replace("({{external-link}})", "")
                    .replace("{{external-link}}", "")
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ html ->
                loading.value = false
                textView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
                textView.movementMethod = LinkMovementMethod.getInstance()
            }, { error ->
                Timber.w(error, "Loading the privacy policy failed")
                loading.value = false
                errorEvent.value = error
            })
    }

    fun onConfirmClicked() {
        finishEvent.value = true
    }

    override fun onCleared() {
        super.onCleared()
        loadingText?.unsubscribe()
    }
}
