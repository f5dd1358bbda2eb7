package de.talvovio.meincongstar.features.helpandservice.privacy

import timber.log.Timber
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.penny.R

class OptInViewModel @ViewModelInject constructor(resources: Resources, private val systemDataStore: SystemDataStore) : ViewModel() {

    val linkText: MutableLiveData<Spanned> = MutableLiveData(null)
    val finishEvent = SingleLiveEvent<Boolean>()
    val configureEvent = SingleLiveEvent<Boolean>()

    init {
        val text = resources.getText(R.string.opt_in_text)
        val builder = SpannableStringBuilder(text)
        // Replace plain URL spans with spans that dispatch the link's action to this view model
        val urlSpans = builder.getSpans(0, text.length, URLSpan::class.java)
        for (urlSpan in urlSpans) {
            // Positions are read before the span is removed, since getSpanStart and getSpanEnd
            // return -1 for detached spans.
            val start = builder.getSpanStart(urlSpan)
            val end = builder.getSpanEnd(urlSpan)
            builder.removeSpan(urlSpan)
            builder.setSpan(LinkClickSpan(urlSpan, this, builder), start, end, 0)
        }
        linkText.value = builder
    }

    fun handleUrlAction(url: String?) {
        // Matching is by substring, so the action may appear anywhere in the URL, and deny wins if
        // both appear. Null or unknown URLs are only logged and change no state.
        if (url != null && url.contains("action=deny")) {
            saveConsent(false)
        } else if (url != null && url.contains("action=configure")) {
            configureEvent.value = true
        } else {
            Timber.i("Unknown or no action received: %s", url)
        }
    }

    /**
     * This sets only the stored flag and leaves tracking consent unchanged.
     */
    fun markPrivacyAcknowledged() {
        systemDataStore.trackingOptInShown.value = true
    }

    /**
     * Both values are persisted before finishEvent fires, so the observer that finishes the
     * screen, and the later isConsentStored check, see them.
     */
    fun saveConsent(enabled: Boolean) {
        systemDataStore.userTrackingEnabled.value = enabled
        systemDataStore.trackingOptInShown.value = true
        finishEvent.setValue(true)
    }

    fun isConsentStored(): Boolean {
        return systemDataStore.trackingOptInShown.value
    }

    private class LinkClickSpan(private val urlSpan: URLSpan, private val model: OptInViewModel, builder: SpannableStringBuilder) : ClickableSpan() {

        override fun onClick(widget: View) {
            model.handleUrlAction(urlSpan.url)
        }
    }
}
