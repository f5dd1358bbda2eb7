package de.talvovio.meincongstar.features.winback

import android.content.Context
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.WinBack
import de.talvovio.meincongstar.shared.network.CacheControlBuilder
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.network.Resource
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable

/**
 * The offer of a new contract to a customer whose contract ends (v12/winback), and which
 * numbers' offers the user has already looked at.
 */
@ApplicationScope
@Singleton
class WinBackModel @Inject constructor(
    private val marsService: MarsService,
    private val winBackDao: WinBackDao,
    context: Context
) {

    private val preferences = context.getSharedPreferences("winback", Context.MODE_PRIVATE)

    /** Loads the offer (an answer up to an hour old is taken from the HTTP cache). */
    fun getDataAsObservable(): Observable<Resource<WinBack>> =
        marsService.winBack(CacheControlBuilder.buildCacheControl(maxAge = 3600))
            .map { Resource.fromResult(it) }
            .doOnNext { resource -> resource.data?.let { winBackDao.setItem(it) } }

    /** Whether the offer for [phoneNumber] (unformatted) was already shown to the user. */
    fun isOfferAlreadySeen(phoneNumber: String): Boolean =
        preferences.getStringSet(SEEN_NUMBERS, emptySet())!!.contains(phoneNumber)

    fun markOfferSeen(phoneNumber: String) {
        val seen = preferences.getStringSet(SEEN_NUMBERS, emptySet())!! + phoneNumber
        preferences.edit().putStringSet(SEEN_NUMBERS, seen).apply()
    }

    companion object {
        private const val SEEN_NUMBERS = "seen_numbers"
    }
}
