/*
 * Sends view and event tracking to one Tealium instance held in a state flow. initTealiumInstance
 * must fill that flow first; until then the tracking, consent and data-layer calls log an error
 * and do nothing, and deleteAllDataInInstance just skips. trackView builds a dotted page content
 * id from the app identifier and the cleaned values of the tracking keys, and stores it in
 * currentPageId; trackEvent then attaches that id to each later event. Both paths pass their data
 * through sanitizeParams, which normalizes every value except those of the tracking keys and
 * page_content_id. They then drop null values before handing the map to Tealium.
 */
package de.talvovio.meincongstar.core.tracking

import com.tealium.core.Tealium
import com.tealium.core.consent.ConsentStatus
import com.tealium.core.persistence.Expiry
import com.tealium.dispatcher.TealiumEvent
import com.tealium.dispatcher.TealiumView
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppFlavor
import obfuscated.AppLogger
import obfuscated.Repository
import javax.inject.Singleton as SingletonScope
import obfuscated.TealiumProvider
import obfuscated.TrackingKeys
import obfuscated.toLinkedHashMap
import java.util.Locale
import javax.inject.Inject

@Repository
@SingletonScope
class TealiumTracker @Inject constructor(
    val tealiumProvider: TealiumProvider
) {

    /**
     * Overwritten by each trackView; trackEvent sends "-" in its place while no view has been
     * tracked yet.
     */
    private var currentPageId: String? = null

    /**
     * Null until initTealiumInstance runs; every method here reads its current value at call time
     * rather than caching it.
     */
    val tealiumInstance: MutableStateFlow<Tealium?> = MutableStateFlow(null)

    /**
     * Runs block on the current instance, or logs an IllegalStateException and returns without
     * running it when none exists; the block's result is discarded.
     */
    private fun <T> withTealium(block: Tealium.() -> T) {
        val tealium = tealiumInstance.value
        if (tealium == null) {
            AppLogger.e(
                IllegalStateException("Tealium instance must not be null when this gets called!"),
                "Illegal state when sending an event to tealium!"
            )
            return
        }
        tealium.block()
    }

    fun setExtraProperty(name: String, value: Any?, permanent: Boolean) {
        withTealium {
            // A null value removes the key; any other value is stored as its toString text, kept
            // forever when permanent and only for the session otherwise.
            if (value == null) {
                dataLayer.remove(name)
            } else {
                dataLayer.putString(name, value.toString(), if (permanent) Expiry.FOREVER else Expiry.SESSION)
            }
        }
    }

    /**
     * Creates the Tealium instance, once; tracking sends through it from then on.
     */
    fun initTealiumInstance() {
        // A second call keeps the existing instance, so createInstance is not called again while
        // one is set.
        if (tealiumInstance.value == null) {
            tealiumInstance.value = tealiumProvider.createInstance()
        }
    }

    /**
     * Removes everything stored in the data layer of the instance, e.g. when tracking is turned
     * off.
     */
    fun deleteAllDataInInstance() {
        // Unlike the other calls, a missing instance is skipped silently without logging.
        tealiumInstance.value?.dataLayer?.clear()
    }

    /**
     * Sets the consent status of Tealium.
     *
     * @param userHasGivenConsent [ConsentStatus.CONSENTED] if true, [ConsentStatus.NOT_CONSENTED] otherwise.
     */
    fun setConsent(userHasGivenConsent: Boolean) {
        // Same null guard as withTealium, but with its own log message.
        val tealium = tealiumInstance.value
        if (tealium == null) {
            AppLogger.e(
                IllegalStateException("Tealium instance must not be null when this gets called!"),
                "Illegal state when managing tealium consent!"
            )
            return
        }
        val consentManager = tealium.consentManager
        if (userHasGivenConsent) {
            consentManager.userConsentStatus = ConsentStatus.CONSENTED
        } else {
            consentManager.userConsentStatus = ConsentStatus.NOT_CONSENTED
        }
    }

    /**
     * Tracks an event, adding the id of the last tracked page as "page_content_id".
     *
     * @param timestamp When the user did the action
     * @param name Name of the event
     * @param params Event data; values of keys other than the tracking keys are sanitized
     **/
    fun trackEvent(timestamp: Long, name: String, params: Map<String, Any?>) {
        // The page id is added last, so it overrides any page_content_id the caller put in params;
        // e.g. after a view with id app.talvovio_de.mein-plan, each event carries that id.
        val dataWithPageId = (params + mapOf("page_content_id" to (currentPageId ?: "-")))
        val dataLinkedMap = dataWithPageId.toLinkedHashMap()
        // Nulls pass sanitizeValue unchanged and are only dropped afterwards by filterValues.
        val sanitizedData = sanitizeParams(dataLinkedMap)
        withTealium {
            // The cast holds because filterValues has just removed every null value.
            @Suppress("UNCHECKED_CAST")
            track(TealiumEvent(name, sanitizedData.filterValues { it != null } as Map<String, Any>))
        }
    }

    /**
     * Tracks a view. The page content id is built from the app identifier followed by the
     * sanitized values of the tracking keys, separated by dots, e.g.
     * app.talvovio_de.mein-plan.details.datenoption
     * It is stored as the current page id and sent as "page_content_id".
     **/
    fun trackView(timestamp: Long, name: String, params: Map<String, Any?>) {
        val mutableData = params.toMutableMap()
        val stringBuilder = StringBuilder()
        // Keys are visited in TrackingKeys order, so that order fixes the order of the segments in
        // the page id.
        TrackingKeys.keys.forEach {
            val page = when (it) {
                "page_contentgroup_1" -> {
                    val appIdentifier = when {
                        AppFlavor.isTalvovio() -> "app.talvovio_de"
                        AppFlavor.isJa() -> "app.jamobil_de"
                        AppFlavor.isPenny() -> "app.pennymobil_de"
                        else -> throw IllegalArgumentException("Flavor must be either talvovio, ja or penny")
                    }
                    stringBuilder.append(appIdentifier)
                    mutableData[it] = appIdentifier
                    return@forEach
                }

                else -> params[it]
            }
            // Example: "Mein Plan!" becomes "Mein Plan " after the special chars, "mein plan "
            // lowercased, "mein-plan-" after non-alphanumerics become dashes, and "mein-plan" once
            // the trailing dash is cut.
            var pageReplaced = page?.toString()?.replaceUmlauts()?.replaceSpecialChars()
                ?.lowercase(Locale.US)
                ?.replace("[^a-z0-9]".toRegex(), "-") // Replacing spaces, ...
                ?.replace("-{2,}".toRegex(), "-") // Dont end up with multiple dashes in url
                ?.replace("-+$".toRegex(), "") // Dont allow dash at end
            // A key absent from params or mapped to null adds no segment; an empty cleaned string
            // still appends a lone dot.
            if (pageReplaced != null) {
                stringBuilder.append(".").append(pageReplaced)
                // The cleaned value also replaces the raw one sent under that key.
                mutableData[it] = pageReplaced
            }
        }
        // Stored before sending, so later events carry this id even when no instance exists and
        // the view itself is not sent.
        currentPageId = stringBuilder.toString()
        mutableData.put("page_content_id", stringBuilder.toString())
        val dataLinkedMap = mutableData.toLinkedHashMap()
        // Tracking keys and page_content_id keep the values cleaned above; only the other params
        // are sanitized here.
        val sanitizedData = sanitizeParams(dataLinkedMap)
        withTealium {
            @Suppress("UNCHECKED_CAST")
            track(TealiumView(name, sanitizedData.filterValues { it != null } as Map<String, Any>))
        }
    }

    private fun sanitizeParams(params: LinkedHashMap<String, Any?>): LinkedHashMap<String, Any?> {
        // Keeps the insertion order of the input. The elvis below only matters for a null value,
        // where both sides are null anyway.
        val sanitizedData = LinkedHashMap<String, Any?>(params.size)
        params.forEach { (key, value) ->
            sanitizedData[key] =
                if (!(TrackingKeys.keys + listOf("page_content_id")).contains(key)) {
                    (sanitizeValue(value) ?: value)
                } else {
                    value
                }
        }
        return sanitizedData
    }

    /**
     * Example: "Daten 5 GB+" becomes "Daten 5 GBplus", then "Daten_5_GBplus" after non-word chars
     * become underscores, then "daten_5_gbplus". Lists are sanitized element by element, recursing
     * into nested lists; other types pass through.
     */
    private fun sanitizeValue(value: Any?): Any? {
        when (value) {
            is String -> {
                return value
                    .replaceSpecialChars()
                    .replace(Regex("\\W"), "_")
                    .lowercase(Locale.US)
                    .replace(Regex("_{2,}"), "_")
                    .replace(Regex("_+$"), "")
            }

            is List<*> -> {
                return value.map { sanitizeValue(it) }
            }

            else -> return value
        }
    }

    private companion object {

        private fun String.replaceSpecialChars(): String {
            // Maps symbols to German words or to spaces. Callers later turn those spaces into
            // dashes or underscores; umlauts are replaced last.
            return replace("+", "plus")
                .replace("*", "stern")
                .replace("°", "grad")
                .replace("€", "euro")
                .replace("é", "e")
                .replace("m²", "qm")
                .replace("$", "dollar")
                .replace("%", "prozent")
                .replace("'", "-")
                .replace("α", "alpha")
                .replace("´", "-")
                .replace("\"", "zoll")
                .replace(":", " ")
                .replace("!", " ")
                .replace("?", " ")
                .replace("=", " ")
                .replace("[", " ")
                .replace("]", " ")
                .replace("{", " ")
                .replace("}", " ")
                .replace("®", " ")
                .replace("™", " ")
                .replace("„", " ")
                .replace("“", " ")
                .replace("`", " ")
                .replaceUmlauts()
        }

        /**
         * Keeps the case of the first letter, e.g. "Übersicht" becomes "Uebersicht"; callers
         * lowercase afterwards.
         */
        private fun String.replaceUmlauts() = this
            .replace("ä", "ae")
            .replace("Ä", "Ae")
            .replace("ö", "oe")
            .replace("Ö", "Oe")
            .replace("ü", "ue")
            .replace("Ü", "Ue")
            .replace("ß", "ss")
    }
}
