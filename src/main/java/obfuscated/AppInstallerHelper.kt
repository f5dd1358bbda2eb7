/*
 * Implements several single-method callback interfaces in one class, and each one forwards to a
 * platform or library call. It also holds static helpers for building strings, running checks and
 * writing to maps. The callbacks keep no state of their own. None of the static helpers keeps
 * state either, and the string helpers return either a finished String or a StringBuilder that is
 * still open for more appends.
 */
package obfuscated

import android.content.Context
import android.database.Cursor
import android.util.JsonReader

import androidx.compose.ui.text.AnnotatedString

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.urbanairship.UAirship
import com.urbanairship.channel.AirshipChannel

import java.util.Arrays
import java.util.Locale
import java.util.ServiceConfigurationError
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.MutablePropertyReference1Impl

class AppInstallerHelper : VersionExtractor, FailureListener, EventStore.Function, TextInput.Transformation,
    ReportJsonTransform.ObjectParser, ComponentFactory, ValueSupplier {

    /**
     * If the package manager or FirebaseCommonRegistrar.a yields null, orEmpty turns the result
     * into an empty string, so callers never receive null.
     */
    override fun getInstallerPackage(context: Context): String  =
        context.packageManager.getInstallerPackageName(context.packageName)?.let { packageName ->
            FirebaseCommonRegistrar.a(packageName)
        }.orEmpty()


    /**
     * The argument must be a Cursor, or the cast throws; the Boolean from moveToNext comes back
     * boxed as Any.
     */
    override fun apply(cursor: Any?): Any? = (cursor as Cursor).moveToNext()

    /**
     * Identity transformation: the text is unchanged and every offset maps to itself.
     */
    override fun transform(text: AnnotatedString): TransformedTextResult = TransformedTextResult(
        text,
        TextOffsetMapping.Identity
    )

    override fun parse(reader: JsonReader): Any? = ReportJsonTransform.readValue(reader)

    /**
     * Gets the channel through UAirship.g().i and passes it, together with its field k, to b; b's
     * result is returned as is.
     */
    override fun get(): Any? {
        val channel : AirshipChannel = UAirship.g().i
        return com.urbanairship.channel.b(channel, channel.k)
    }

    override fun create(container: ComponentLookup): Any? = TransportRegistrar.a(container)

    /**
     * Only logs the failure; nothing is rethrown, so the caller goes on as if the call had
     * returned normally.
     */
    override fun onFailure(e: Exception) {
        AppLogger.e(e, "Failed to obtain deep link from server.")
    }

    companion object {

        /**
         * Int arithmetic wraps on overflow. For example, 0.0f hashes to 0, so with offset 3 and
         * factor 31 the result is 93; -0.0f has a different hash.
         */
        @JvmStatic
        fun floatHash(value: Float, offset: Int, factor: Int): Int = (value.hashCode() + offset) * factor

        /**
         * The sum wraps on Int overflow; k.a is applied only to code.
         */
        @JvmStatic
        fun sumWithCode(code: Int, first: Int, second: Int): Int = k.a(code) + first + second

        /**
         * For example, ("a", "bc", '!') gives "abc!" in a new builder.
         */
        @JvmStatic
        fun concatWithChar(prefix: String, text: String, suffix: Char): String =
            StringBuilder(prefix).append(text).append(suffix).toString()

        /**
         * Mutates the given builder, so the returned string also holds whatever it contained
         * before; value is appended via its toString.
         */
        @JvmStatic
        fun appendAndBuild(builder: StringBuilder, value: DisplayValue, suffix: Char): String {
            builder.append(value)
            builder.append(suffix)
            return builder.toString()
        }

        /**
         * Throws if locale is null, using localeName in the message. The lowercasing uses
         * targetLocale, not locale, and the result is null-checked under resultName.
         */
        @JvmStatic
        fun lowercaseChecked(
            locale: Locale?,
            localeName: String,
            text: String,
            targetLocale: Locale,
            resultName: String
        ): String {
            Intrinsics.checkNotNullExpressionValue(locale, localeName)
            val lowercased = (text as java.lang.String).toLowerCase(targetLocale)
            Intrinsics.checkNotNullExpressionValue(lowercased, resultName)
            return lowercased
        }

        /**
         * These builder helpers return the builder itself so callers can keep appending;
         * builderWithInt("n=", 5, ";") holds "n=5;".
         */
        @JvmStatic
        fun builderOf(text: String): StringBuilder = StringBuilder().append(text)

        @JvmStatic
        fun builderWithInt(prefix: String, value: Int, suffix: String): StringBuilder =
            StringBuilder(prefix).append(value).append(suffix)

        @JvmStatic
        fun builderOfThree(first: String, second: String, third: String): StringBuilder =
            StringBuilder(first).append(second).append(third)

        @JvmStatic
        fun builderOfFive(first: String, second: String, third: String, fourth: String, fifth: String): StringBuilder =
            StringBuilder(first).append(second).append(third).append(fourth).append(fifth)

        /**
         * Always yields one DefaultRegisteredService, and any throwable raised while creating it
         * is rethrown as ServiceConfigurationError with the original as cause.
         */
        @JvmStatic
        fun serviceIterator(): Iterator<RegisteredService> {
            try {
                return Arrays.asList<RegisteredService>(DefaultRegisteredService()).iterator()
            } catch (e: Throwable) {
                throw ServiceConfigurationError(e.message, e)
            }
        }

        /**
         * Builds a MutablePropertyReference1Impl from owner, name, signature and flags, then
         * returns whatever reflector.mutableProperty1 makes of it.
         */
        @JvmStatic
        fun mutableProperty(
            owner: Class<*>,
            name: String,
            signature: String,
            flags: Int,
            reflector: PropertyReflector
        ): MutablePropertyRef = reflector.mutableProperty1(MutablePropertyReference1Impl(owner, name, signature, flags))

        /**
         * The checks run in argument order, from first to fifth.
         */
        @JvmStatic
        fun verifyAll(first: Int, second: Int, third: Int, fourth: Int, fifth: Int) {
            Checks.verify(first)
            Checks.verify(second)
            Checks.verify(third)
            Checks.verify(fourth)
            Checks.verify(fifth)
        }

        /**
         * The two puts are separate, so another thread can see the first entry without the second;
         * if the keys are equal, secondValue wins.
         */
        @JvmStatic
        fun putTwo(firstValue: Int, map: ConcurrentHashMap<String, Int>, firstKey: String, secondValue: Int, secondKey: String) {
            map.put(firstKey, firstValue)
            map.put(secondKey, secondValue)
        }

        /**
         * The parts are appended in order value, first, second, third; with builder "x" and (3,
         * "a", "b", "c") the message is "x3abc".
         */
        @JvmStatic
        fun failWithMessage(builder: StringBuilder, value: Int, first: String, second: String, third: String) {
            builder.append(value)
            builder.append(first)
            builder.append(second)
            builder.append(third)
            Checks.fail(builder.toString())
            // fail() is not expected to return
            throw NullPointerException()
        }
    }
}
