/*
 * Clears locally held app data in two phases: on the IO dispatcher it cancels running network
 * calls, removes data store keys and prunes the HTTP and file caches, then on the main thread it
 * notifies components held in the application injector scope. clearContractRelatedData keeps HTTP
 * entries under customer and contract paths and ends by calling wipe() on every provided Wipeable.
 * clearData removes more keys, evicts the whole HTTP cache and ends by calling onComplete() on
 * every provided CompletionCallback. removeCacheEntry evicts a single matching entry, or
 * everything when given null.
 */
package de.talvovio.meincongstar.core.models.wipe

import android.os.Looper
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.retrofit.NotAuthenticatedException
import de.talvovio.meincongstar.core.network.retrofit.adapter.RunningCallManager
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.concurrent.withLock
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import obfuscated.AppDispatchers as BackgroundDispatchers
import obfuscated.CompletionCallback
import de.talvovio.injection.Injector
import obfuscated.FileCacheManager
import okhttp3.Cache as HttpCache
import javax.inject.Inject
import obfuscated.Repository
import javax.inject.Singleton
import obfuscated.StringUtils
import obfuscated.Wipeable

@Repository
@Singleton
class WipeDataModel @Inject constructor(
	val systemDataStore: SystemDataStore,
	val fileCacheManager: FileCacheManager,
	val cache: HttpCache
) {

	suspend fun clearContractRelatedData() {
		withContext(BackgroundDispatchers.io) {
			// Cancel running network requests that are already running
			try {
				// A failure to cancel is only logged, so the cleanup below still runs.
				@Suppress("CanBeVal") var runningCallManager = RunningCallManager.instance
				runningCallManager.cancelAll(CancellationException())
			} catch (e: Exception) {
				AppLogger.e(e, "Unable to cancel running network requests!")
			}
			systemDataStore.dataStore.run {
				remove("dashboard_consumption_last_update_timestamp")
				remove("force_load_request")
			}
			// Clear http cache, keeping only entries below the customer and contract paths
			try {
				// The regex must match the whole URL, so ".../customers/12",
				// ".../customers/12/contracts" and ".../customers/12/contracts/3/tariff" stay,
				// while ".../customers/12/profile" is removed.
				var iterator = cache.urls()
				while (iterator.hasNext()) {
					val rawEntry = iterator.next()
					val url =
						Regex(".*/customers/\\d+(/contracts(/\\d+/.*)?)?").matches(rawEntry)
					if (!url) {
						iterator.remove()
					}
				}
			} catch (e: IOException) {
				AppLogger.d(e)
			}

			// Clear file cache
			val cachedir = fileCacheManager.context.cacheDir
			if (!cachedir.exists() && !cachedir.isDirectory) {
				// This leaves only the IO block, so the Wipeable calls on the main thread still
				// run.
				return@withContext
			}
			FileCacheManager.Companion.clearDirectory(cachedir, FileCacheManager.Companion.defaultFilter)
		}
		withContext(AppDispatchers.main) {
			// Throws IllegalStateException if this block is not on the main looper thread.
			check(Looper.getMainLooper().isCurrentThread)
			// Call wipe() on every registered Wipeable
			val container = Injector.applicationScope
			// The lock is held only while providers are read and instances obtained, and wipe()
			// runs afterwards on the collected list.
			val wipeables = Injector.lock.withLock {
				container.providers.values
					.filter { it.type is Class<*> && Wipeable::class.java.isAssignableFrom(it.type as Class<*>) }
					.mapNotNull { it.get() as Wipeable? }
			}
			wipeables.toTypedArray().forEach { it.wipe() }
		}
	}

	suspend fun clearData() {
		withContext(BackgroundDispatchers.io) {
			// Cancel running network requests that are already running
			try {
				@Suppress("CanBeVal") var runningCallManager = RunningCallManager.instance
				// Cancelled calls fail with NotAuthenticatedException instead of a
				// CancellationException.
				runningCallManager.cancelAll(NotAuthenticatedException(null))
			} catch (e: Exception) {
				AppLogger.e(e, "Unable to cancel running network requests!")
			}
			// Any exception here, including the wrapped IOException from eviction, is logged
			// below, so the callbacks on the main thread are still invoked.
			try {
				systemDataStore.dataStore.run {
					remove("dashboard_consumption_last_update_timestamp")
					remove("force_load_request")
					remove("selected_contract_id")
					remove("force_customer_request")
					remove("login_app_went_to_background_timestamp")
					remove("tracking_customer_data_analysis_id")
					remove("tracking_user_id")
					remove("privacy_marketing_permission_saved_in_backend")
				}
				// Clear http cache
				try {
					cache.evictAll()
				} catch (e: IOException) {
					// Rethrowing skips the file cache clearing below.
					throw RuntimeException("Error while purging the HTTP cache!", e)
				}

				// Clear file cache
				val cachedir: File = fileCacheManager.context.cacheDir
				if (!cachedir.exists() && !cachedir.isDirectory) {
					return@withContext
				}
				FileCacheManager.Companion.clearDirectory(cachedir, FileCacheManager.Companion.defaultFilter)
			} catch (e: Exception) {
				AppLogger.e(e, "Unable to wipe data")
			}
		}
		withContext(AppDispatchers.main) {
			check(Looper.getMainLooper().isCurrentThread)
			// Call onComplete() on every registered CompletionCallback
			val container = Injector.applicationScope
			val callbacks = Injector.lock.withLock {
				container.providers.values
					.filter { it.type is Class<*> && CompletionCallback::class.java.isAssignableFrom(it.type as Class<*>) }
					.mapNotNull { it.get() as CompletionCallback? }
			}
			callbacks.toTypedArray().forEach { it.onComplete() }
		}
	}

	fun removeCacheEntry(pattern: String?) {
		try {
			// A null pattern clears the whole HTTP cache.
			if (pattern == null) {
				cache.evictAll()
				return
			}

			var iterator = cache.urls()
			while (iterator.hasNext()) {
				val rawEntry = iterator.next()
				val url = StringUtils.matches(rawEntry, pattern)
				if (url) {
					// Only the first URL that matches is removed, and the scan stops there.
					iterator.remove()
					return
				}
			}
		} catch (e: IOException) {
			AppLogger.d(e)
		}
	}
}
