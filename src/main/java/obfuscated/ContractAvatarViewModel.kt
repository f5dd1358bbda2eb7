/*
 * Backs a screen for picking a contract avatar. It loads the avatar bitmaps from AvatarModel once,
 * when it is built. When a bitmap or a URI is picked, it asks the model to save a scaled copy for
 * the MSISDN read from saved state. Saves run on the io scheduler and report on the main thread,
 * and their subscriptions sit in one group that is cleared with the view model.
 */
package obfuscated

import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.lifecycle.SavedStateHandle
import de.talvovio.livedata.DistinctLiveData
import de.talvovio.livedata.SingleLiveEvent as LiveEvent
import de.talvovio.meincongstar.features.contracts.avatar.AvatarModel
import de.talvovio.meincongstar.features.main.mars.MSISDN as Msisdn
import de.talvovio.meincongstar.core.ui.databinding.BindingAdapter
import de.talvovio.penny.R
import java.io.IOException
import javax.inject.Inject as Inject2
import rx.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription as SubscriptionGroup

class ContractAvatarViewModel @Inject2 @Throws(IOException::class) constructor(
    private val avatarModel: AvatarModel,
    private val resources: Resources,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel(), BindingAdapter.OnItemClickListener<Bitmap> {

    /**
     * Read once at construction; if it is absent, every later save is skipped and only an error is
     * logged.
     */
    private val contractMsisdn: Msisdn? = savedStateHandle.get<Msisdn>("KEY_CONTRACT_AVATAR_MSISDN")
    /**
     * Backed by the saved state, so a URI set here survives process recreation.
     */
    val avatarUri = savedStateHandle.getLiveData<Uri>("KEY_CONTRACT_AVATAR_URI")
    val isLoading = DistinctLiveData(false)
    val avatars = DistinctLiveData<List<Bitmap>>(listOf())
    val completed = LiveEvent<Boolean>()
    private val disposables = SubscriptionGroup()

    init {
        // Loaded synchronously on the constructing thread, unlike the saves.
        avatars.setValue(avatarModel.getAvatarBitmaps())
    }

    override fun onItemClick(v: View, item: Bitmap) {
        val msisdn = contractMsisdn
        if (msisdn != null) {
            // Target size in whole pixels, taken from the dimension resource.
            val avatarSize = resources.getDimensionPixelOffset(R.dimen.contract_avatar_size)
            val subscription = avatarModel.saveScaledAvatar(item, avatarSize, msisdn)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribe({ }, { AppLogger.error("Saving avatar failed: ${it.message}") })
            disposables.add(subscription)
        } else {
            AppLogger.error("MSISDN must not be null!")
        }
        // Fires right after the save starts and before it finishes, and fires even when no save
        // was started.
        completed.setValue(true)
    }

    override fun onCleared() {
        disposables.clear()
    }

    /**
     * Same save flow as onItemClick, but the avatar comes from a URI.
     */
    fun onAvatarUriChanged(uri: Uri) {
        val msisdn = contractMsisdn
        if (msisdn != null) {
            val avatarSize = resources.getDimensionPixelOffset(R.dimen.contract_avatar_size)
            val subscription = avatarModel.saveAvatarFromUri(uri, avatarSize, msisdn)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribe({ }, { AppLogger.error("Saving avatar failed: ${it.message}") })
            disposables.add(subscription)
        } else {
            AppLogger.error("MSISDN must not be null!")
        }
        // Fires at the same point as in onItemClick, also when the MSISDN is missing.
        completed.setValue(true)
    }
}
