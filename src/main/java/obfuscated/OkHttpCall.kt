/*
 * Runs one prepared OkHttp request on the given client and answers in Retrofit's Call form.
 * execute and enqueue both hand the raw response to parse, which picks an error, an empty success
 * or a converted success; the other Call methods forward to the one raw call made with the
 * instance.
 */
package obfuscated

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * A Retrofit call of a prepared OkHttp request on the given client, converting a successful body
 * with [converter] as Retrofit does: 204 and 205 carry no body, an error status keeps its body as
 * the error body.
 */
class OkHttpCall<T>(
    private val client: OkHttpClient,
    private val converter: Converter<ResponseBody, T>,
    private val request: Request,
) : Call<T> {

    /**
     * Made once per instance, so an instance runs once, as an OkHttp call does; clone gives a new
     * instance and with it a new raw call.
     */
    private val rawCall = client.newCall(request)

    override fun execute(): Response<T> = parse(rawCall.execute())

    override fun enqueue(callback: Callback<T>) {
        rawCall.enqueue(object : okhttp3.Callback {
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val parsed = try {
                    parse(response)
                } catch (e: Throwable) {
                    callback.onFailure(this@OkHttpCall, e)
                    return
                }
                callback.onResponse(this@OkHttpCall, parsed)
            }

            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                callback.onFailure(this@OkHttpCall, e)
            }
        })
    }

    private fun parse(rawResponse: okhttp3.Response): Response<T> {
        val body = rawResponse.body!!
        // Keeps the status and headers but not the body, so the Response holds metadata only while
        // the body is read here and closed by use.
        val withoutBody = rawResponse.newBuilder().body(null).build()
        return when {
            // The error bytes are copied into a new body, so the error body stays readable after
            // the raw one is closed.
            !rawResponse.isSuccessful -> body.use { Response.error(ResponseBody.create(it.contentType(), it.bytes()), withoutBody) }
            // 204 and 205 give a null body without calling the converter.
            rawResponse.code == 204 || rawResponse.code == 205 -> body.use { Response.success(null, withoutBody) }
            else -> body.use { Response.success(converter.convert(it), withoutBody) }
        }
    }

    override fun isExecuted(): Boolean = rawCall.isExecuted()

    override fun cancel() = rawCall.cancel()

    override fun isCanceled(): Boolean = rawCall.isCanceled()

    override fun clone(): Call<T> = OkHttpCall(client, converter, request)

    override fun request(): Request = request

    override fun timeout(): Timeout = rawCall.timeout()
}
