package obfuscated

import android.os.LocaleList

internal class LocaleListCache {
    private var localeList: LocaleList? = null
    private var cachedLocales: AppLocaleList? = null
    private val lock = SyncLock()

    /**
     * Returns the default [LocaleList] as [AppLocaleList]. The result is rebuilt only when
     * [LocaleList.getDefault] returns a different instance than the one cached before.
     */
    fun getLocales(): AppLocaleList {
        // Read outside the lock; only cache fields are guarded.
        val newLocaleList = LocaleList.getDefault()

        synchronized(lock) {
            // Reuse the cached list unless the default locale list is a different instance
            return cachedLocales?.takeIf { newLocaleList === localeList } ?: run {
                // Locales are wrapped in the same order; an empty default list gives an empty
                // result.
                val list = AppLocaleList(
                    List(newLocaleList.size()) {
                        AppLocale(newLocaleList[it])
                    }
                )
                // Both fields change together under the lock, so the cache always matches its
                // source list.
                localeList = newLocaleList
                cachedLocales = list
                return list
            }
        }
    }
}
