/*
 * Wraps bodies in retrofit HttpExceptions with status 400 and hands them, and one plain
 * IOException, to ErrorParser.parse, checking which fields it reads back.
 */
package obfuscated

import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/**
 * The backend's error body of a failed call becomes a StandardErrorResponse; anything else gives
 * none.
 */
class ErrorParserTest {

    /**
     * Every body is labelled as JSON, even the HTML one, so only its content decides the outcome.
     */
    private fun httpError(body: String) =
        HttpException(Response.error<Any>(400, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun readsTheStandardErrorOfAnHttpError() {
        val error = ErrorParser.parse(httpError("""{"errorCode":"023","errorText":"Zu viele Versuche.","errorReason":"bfp"}"""))

        assertEquals("023", error?.errorCode)
        assertEquals("Zu viele Versuche.", error?.errorText)
        assertEquals("bfp", error?.errorReason)
    }

    @Test
    fun givesNoneForOtherFailures() {
        // HTML, JSON without the standard fields and a failure that is no HTTP error are each
        // expected to give null.
        assertNull(ErrorParser.parse(httpError("<html>Bad Gateway</html>")))
        assertNull(ErrorParser.parse(httpError("""{"error":"invalid_grant"}""")))
        assertNull(ErrorParser.parse(IOException("offline")))
    }
}
