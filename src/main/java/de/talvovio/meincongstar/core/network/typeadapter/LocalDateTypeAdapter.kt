/*
 * Reads a LocalDate from a JSON string in either the DateFormatter.formatter pattern or ISO form,
 * and always writes ISO text via toString.
 */
package de.talvovio.meincongstar.core.network.typeadapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.time.LocalDate

import obfuscated.AppLogger
import obfuscated.DateFormatter

class LocalDateTypeAdapter : TypeAdapter<LocalDate>() {
	override fun write(out: JsonWriter, value: LocalDate) {
		out.value(value.toString())
	}

	override fun read(input: JsonReader): LocalDate {
		var localDate : java.time.LocalDate
		val text = input.nextString()
		// Try the app's date format first, then fall back to ISO-8601
		try {
			localDate = java.time.LocalDate.parse(text, DateFormatter.formatter)
    	} catch (e : Exception){
			try{
				localDate = java.time.LocalDate.parse(text)
			} catch (e1 : Exception){
				AppLogger.error(e1,"failed to read local date from string")
				throw e1
			}
    	}
		return localDate
	}
}
