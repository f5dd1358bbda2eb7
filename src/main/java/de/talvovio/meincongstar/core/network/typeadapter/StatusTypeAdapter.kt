/*
 * Maps a Status to a JSON object holding its code and administrable flag, and rebuilds it from
 * that object's code alone through Status.fromCode.
 */
package de.talvovio.meincongstar.core.network.typeadapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import de.talvovio.meincongstar.features.main.mars.Status

class StatusTypeAdapter : TypeAdapter<Status>() {
	override fun write(out: JsonWriter, value: Status?) {
		if (value != null) {
			out.beginObject()
				.name("code").value(value.code)
				.name("usable").value(value.isAdministrable)
				.endObject()
		}
	}

	override fun read(input: JsonReader): Status? {
		input.beginObject()

		// -1 means no code was seen, so a payload whose code is literally -1 also yields null.
		var statusCode = -1

		// Every other field, including the written "usable" flag, is skipped, and a repeated code
		// keeps its last value.
		while (input.hasNext()) {
			when (input.nextName()) {
				"code" -> statusCode = input.nextInt()
				else -> {
					input.skipValue()
				}
			}
		}

		input.endObject()

		// No "code" field present
		if (statusCode == -1) return null

		return Status.fromCode(statusCode)
	}

}
