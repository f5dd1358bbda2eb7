/*
 * Stores a LocalDateTime in JSON as ISO-8601 text, writing it with toString and reading it through
 * the broader ISO_DATE_TIME formatter.
 */
package de.talvovio.meincongstar.core.network.typeadapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class LocalDateTimeTypeAdapter : TypeAdapter<LocalDateTime>() {
	override fun write(out: JsonWriter, value: LocalDateTime) {
		out.value(value.toString())
	}

	override fun read(input: JsonReader): LocalDateTime {
		// ISO_DATE_TIME also accepts an offset or zone suffix, and LocalDateTime.from keeps only
		// the local date and time fields, dropping that suffix without converting.
		return LocalDateTime.from(DateTimeFormatter.ISO_DATE_TIME.parse(input.nextString()))
	}
}
