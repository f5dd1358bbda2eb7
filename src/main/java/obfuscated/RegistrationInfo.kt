/*
 * Holds one channel registration record (its time, an optional last full upload time, the channel
 * payload and a location) and converts it to and from JSON. toJsonValue writes the four values
 * under the keys date, last_full_upload_date, payload and location, and the JsonMap constructor
 * reads those keys back. Parsing throws JsonException when date, location or payload is missing,
 * or when the payload has neither channel nor identity_hints content. The payload is rebuilt field
 * by field through ChannelRegistrationPayload.Builder before the record is constructed.
 */
package obfuscated

import com.urbanairship.channel.ChannelRegistrationPayload
import com.urbanairship.json.JsonException
import kotlin.reflect.KClass

data class RegistrationInfo(
    val dateMillis: Long,
    val lastFullUploadMillis: Long?,
    val payload: ChannelRegistrationPayload,
    val location: String
) : JsonConvertible {

    // Restores the registration info from its JSON form; each field is read by its expected type
    constructor(json: JsonMap) : this(
        run {
            // A missing date throws. The expected type is Long, so the value is read through
            // getLong with 0 as the fallback, and a non-numeric date such as "abc" becomes 0.
            val field = json.get("date") ?: throw JsonException("Missing required field: 'date'")
            val type: KClass<*> = Long::class
            if (type == String::class) {
                field.optString() as Long
            } else if (type == Boolean::class) {
                field.getBoolean(false) as Long
            } else if (type == Long::class) {
                field.getLong(0L)
            } else if (type == ULong::class) {
                field.getLong(0L).toULong() as Long
            } else if (type == Double::class) {
                field.getDouble(0.0) as Long
            } else if (type == Float::class) {
                field.getFloat(0.0f) as Long
            } else if (type == Int::class) {
                field.getInt(0) as Long
            } else if (type == UInt::class) {
                field.getInt(0).toUInt() as Long
            } else if (type == JsonList::class) {
                field.optList() as Long
            } else if (type == JsonMap::class) {
                field.optMap() as Long
            } else if (type == JsonValue::class) {
                field as Long
            } else {
                throw JsonException("Invalid type 'Long' for field 'date'")
            }
        },
        run {
            // Unlike date, this key is optional: an absent key yields null instead of throwing,
            // and a present one is read the same way as date.
            val field = json.get("last_full_upload_date")
            if (field == null) {
                null
            } else {
                val type: KClass<*> = Long::class
                if (type == String::class) {
                    field.optString() as Long
                } else if (type == Boolean::class) {
                    field.getBoolean(false) as Long
                } else if (type == Long::class) {
                    field.getLong(0L)
                } else if (type == ULong::class) {
                    field.getLong(0L).toULong() as Long
                } else if (type == Double::class) {
                    field.getDouble(0.0) as Long
                } else if (type == Float::class) {
                    field.getFloat(0.0f) as Long
                } else if (type == Int::class) {
                    field.getInt(0) as Long
                } else if (type == UInt::class) {
                    field.getInt(0).toUInt() as Long
                } else if (type == JsonList::class) {
                    field.optList() as Long
                } else if (type == JsonMap::class) {
                    field.optMap() as Long
                } else if (type == JsonValue::class) {
                    field as Long
                } else {
                    throw JsonException("Invalid type 'Long' for field 'last_full_upload_date'")
                }
            }
        },
        run {
            // require throws when payload is absent; a payload that is not an object reads as an
            // empty map and then fails the emptiness check below.
            val payloadJson = json.require("payload")
            val payloadMap = payloadJson.optMap()
            // Missing channel or identity_hints sections read as empty maps, so every later opt on
            // them yields a JSON null and each getter falls back to its default.
            val channel = payloadMap.opt("channel").optMap()
            val identityHints = payloadMap.opt("identity_hints").optMap()
            // A payload must carry at least one non-empty section; if both are empty there is
            // nothing to rebuild.
            if (channel.map.isEmpty() && identityHints.map.isEmpty()) {
                throw JsonException("Invalid channel payload: $payloadJson")
            }
            val tags = HashSet<String>()
            // Each tag must be a JSON string. One bad entry, such as a number, aborts the whole
            // parse instead of being skipped, and duplicate tags collapse in the set.
            for (tag in channel.opt("tags").optList().list) {
                if (tag.value !is String) {
                    throw JsonException("Invalid tag: $tag")
                }
                tags.add(tag.getString())
            }
            val tagChanges = channel.opt("tag_changes").optMap()
            val channelMap = channel.map
            // Presence is checked on the raw map so that an absent key stays null rather than
            // becoming false; a present non-boolean value reads as false.
            val locationSettings = if (channelMap.containsKey("location_settings")) {
                channel.opt("location_settings").getBoolean(false)
            } else {
                null
            }
            // Same presence rule: absent means null, while a present value that is not an integer
            // becomes -1.
            val apiVersion = if (channelMap.containsKey("android_api_version")) {
                channel.opt("android_api_version").getInt(-1)
            } else {
                null
            }
            // delivery_type is nested one level deeper, inside the channel's android object.
            val deliveryType = channel.opt("android").optMap().opt("delivery_type").getString()
            val builder = ChannelRegistrationPayload.Builder()
            // Plain channel fields are copied straight across; an absent boolean reads as false
            // and an absent string as null.
            builder.optIn = channel.opt("opt_in").getBoolean(false)
            builder.backgroundEnabled = channel.opt("background").getBoolean(false)
            builder.deviceType = channel.opt("device_type").getString()
            builder.pushAddress = channel.opt("push_address").getString()
            builder.language = channel.opt("locale_language").getString()
            builder.country = channel.opt("locale_country").getString()
            builder.timezone = channel.opt("timezone").getString()
            builder.setTags = channel.opt("set_tags").getBoolean(false)
            builder.tags = tags
            // An empty tag_changes map is stored as null, so an empty object and a missing key
            // give the same payload.
            builder.tagChanges = if (tagChanges.map.isEmpty()) null else tagChanges
            val userId = identityHints.opt("user_id").getString()
            // An empty user id is stored as null; the next identity hint is copied without that
            // check.
            builder.userId = if (StringUtil.isEmpty(userId)) null else userId
            builder.accengageDeviceId = identityHints.opt("accengage_device_id").getString()
            builder.locationSettings = locationSettings
            builder.appVersion = channel.opt("app_version").getString()
            builder.sdkVersion = channel.opt("sdk_version").getString()
            builder.deviceModel = channel.opt("device_model").getString()
            builder.apiVersion = apiVersion
            builder.carrier = channel.opt("carrier").getString()
            builder.deliveryType = deliveryType
            builder.contactId = channel.opt("contact_id").getString()
            builder.isActive = channel.opt("is_activity").getBoolean(false)
            ChannelRegistrationPayload(builder)
        },
        run {
            // location is required like date; its expected type is String, so the value is read
            // through optString.
            val field = json.get("location") ?: throw JsonException("Missing required field: 'location'")
            val type: KClass<*> = String::class
            if (type == String::class) {
                field.optString()
            } else if (type == Boolean::class) {
                field.getBoolean(false) as String
            } else if (type == Long::class) {
                field.getLong(0L) as String
            } else if (type == ULong::class) {
                field.getLong(0L).toULong() as String
            } else if (type == Double::class) {
                field.getDouble(0.0) as String
            } else if (type == Float::class) {
                field.getFloat(0.0f) as String
            } else if (type == Int::class) {
                field.getInt(0) as String
            } else if (type == UInt::class) {
                field.getInt(0).toUInt() as String
            } else if (type == JsonList::class) {
                field.optList() as String
            } else if (type == JsonMap::class) {
                field.optMap() as String
            } else if (type == JsonValue::class) {
                field as String
            } else {
                throw JsonException("Invalid type 'String' for field 'location'")
            }
        }
    )

    /**
     * Writes the four values under the same keys the JsonMap constructor reads; JsonValue.wrap
     * turns the map, payload included, into one JSON object.
     */
    override fun toJsonValue(): JsonValue {
        return JsonValue.wrap(
            mapOf(
                "date" to dateMillis,
                "last_full_upload_date" to lastFullUploadMillis,
                "payload" to payload,
                "location" to location
            )
        )
    }

    companion object
}
