/*
 * Stores an Instant in JSON as its ISO-8601 text, writing it with toString and reading it back
 * with Instant.parse, so written values read back unchanged.
 */
package de.talvovio.meincongstar.core.network.typeadapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.time.Instant

class InstantTypeAdapter : TypeAdapter<Instant>() {

	override fun write(out: JsonWriter, value: Instant) {
		out.value(value.toString())
	}

	override fun read(input: JsonReader): Instant {
		return Instant.parse(input.nextString())
	}
}
