/*
 * Stores a ZonedDateTime as its toString text, which carries the offset and any bracketed zone id;
 * ZonedDateTime.parse accepts that form, so values round-trip.
 */
package de.talvovio.meincongstar.core.network.typeadapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.time.ZonedDateTime

class ZonedDateTimeTypeAdapter : TypeAdapter<ZonedDateTime>() {
	override fun write(out: JsonWriter, value: ZonedDateTime) {
		out.value(value.toString())
	}

	override fun read(input: JsonReader): ZonedDateTime {
		return ZonedDateTime.parse(input.nextString())
	}
}
