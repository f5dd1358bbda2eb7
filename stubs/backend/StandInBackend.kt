// Stand-in for the carrier's backend (login/token endpoints, the Mars services, the older v12 paths), served on a free localhost port.
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * The start and the tests point the app's backend address at [start]'s URL; every path is
 * relative to it, so both the paths without a version and the `v12/` paths resolve.
 */
object StandInBackend {
    private var server: HttpServer? = null
    private lateinit var state: BackendState
    private var received = mutableListOf<ReceivedRequest>()
    private var forcedUpdate: ForcedUpdate? = null

    /** Starts with the seeded state (a running backend is replaced) and returns the base URL. */
    @JvmStatic
    @JvmOverloads
    fun start(seed: File = File(System.getProperty("standin.seed", "stubs/backend/seed.json"))): String {
        shutdown()
        forcedUpdate = null
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        synchronized(this) {
            state = BackendState(Seed.read(seed))
            val routes = Routes(state)
            val log = mutableListOf<ReceivedRequest>().also { received = it }
            httpServer.createContext("/") { exchange ->
                val reply = synchronized(this) {
                    val call = Call(exchange)
                    log += ReceivedRequest(call.method, exchange.requestURI.toString().removePrefix("/"), call.headers, call.body)
                    forcedUpdate?.let { update ->
                        forcedUpdate = null
                        return@synchronized json(426, update)
                    }
                    // An app version below the one this backend still serves is refused as a server does; the app's own texts show.
                    if (belowMinimumAppVersion(call.header("User-Agent"))) return@synchronized json(426, ForcedUpdate())
                    try {
                        routes.answer(call)
                    } catch (e: RuntimeException) {
                        standardError(500, 500, e.toString())
                    }
                }
                reply.send(exchange)
            }
            server = httpServer
        }
        httpServer.start()
        return "http://${httpServer.address.address.hostAddress}:${httpServer.address.port}/"
    }

    /** Stops answering. Not under the lock: stopping waits for a request that may be waiting for it. */
    @JvmStatic
    fun shutdown() {
        val running = synchronized(this) { server.also { server = null } }
        running?.stop(0)
    }

    /** Every access token issued so far stops counting: the next call gets the 401 that asks for a refresh. */
    @JvmStatic
    fun expireAccessTokens() = synchronized(this) { state.sessions.forEach { it.expired = true } }

    /** Protected calls of every open session get the 401 that asks for re-authentication until it revalidates. */
    @JvmStatic
    fun requireReauthentication() = synchronized(this) { state.sessions.forEach { it.reauthenticate = true } }

    /**
     * The next request, whatever it asks for, is refused as coming from an app version that has to
     * be updated: 426 Upgrade Required with [info] as body (the app's ForcedUpdateInterceptor).
     */
    @JvmStatic
    fun forceUpdate(info: ForcedUpdate) = synchronized(this) { forcedUpdate = info }

    /** The requests that reached the backend, oldest first. */
    @JvmStatic
    fun receivedRequests(): List<ReceivedRequest> = synchronized(this) { received.toList() }

    @JvmStatic
    fun clearReceivedRequests() = synchronized(this) { received.clear() }

    /** The web tokens issued so far, oldest first. */
    @JvmStatic
    fun webTokensIssued(): List<WebToken> = synchronized(this) { state.webTokens.toList() }

    /** The codes (login TANs, one-time codes) texted to a phone number, oldest first. */
    @JvmStatic
    fun codesSentTo(number: String): List<String> = synchronized(this) {
        state.smsSent.filter { it.to == normalizeNumber(number) }.map { it.code }
    }

    /** The texts sent so far (login TANs, one-time codes), oldest first. */
    @JvmStatic
    fun smsSent(): List<Sms> = synchronized(this) { state.smsSent.toList() }
}

/**
 * Whether the User-Agent (`name/version (...)`, the app's HttpHeaderUtil) names an app version below the
 * system property `standin.minAppVersion` (e.g. 1.0.17); without the property every version is served.
 */
internal fun belowMinimumAppVersion(userAgent: String?): Boolean {
    val minimum = System.getProperty("standin.minAppVersion")?.takeIf { it.isNotBlank() } ?: return false
    val version = userAgent?.let { Regex("^[^/(]+/(\\d+(?:\\.\\d+)*)").find(it) }?.groupValues?.get(1) ?: return false
    val have = version.split('.').map { it.toInt() }
    val need = minimum.trim().split('.').map { it.toInt() }
    val differing = (0 until maxOf(have.size, need.size)).firstOrNull { have.getOrElse(it) { 0 } != need.getOrElse(it) { 0 } } ?: return false
    return have.getOrElse(differing) { 0 } < need.getOrElse(differing) { 0 }
}

/** What the backend tells an app version it no longer serves; each text may be left to the app. */
class ForcedUpdate(
    val title: String? = null,
    val message: String? = null,
    val url: String? = null,
    val buttonLabel: String? = null,
)

/** A request as it reached the backend; [path] is relative to the base URL and keeps the query. */
class ReceivedRequest(val method: String, val path: String, val headers: Map<String, List<String>>, val body: String) {
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()
    override fun toString() = "$method $path"
}

/** An HTTP answer: status, headers and body. */
internal class Reply(val status: Int, val body: String = "", val headers: Map<String, String> = emptyMap()) {
    fun withHeader(name: String, value: String) = Reply(status, body, headers + (name to value))

    fun send(exchange: HttpExchange) {
        headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        // The app's client does not retry a call on a broken connection, and this server closes
        // connections that idle, so no connection is kept open for a later call.
        exchange.responseHeaders.set("Connection", "close")
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** An answer other than the normal one, thrown from deep inside a handler. */
internal class Refusal(val reply: Reply) : Exception()

/** One request with its path parameters, form fields and body, read once. */
internal class Call(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.rawPath.removePrefix("/")
    val headers: Map<String, List<String>> = exchange.requestHeaders.toMap()
    val body: String = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
    var params: List<String> = emptyList()
    private val query = decodeFields(exchange.requestURI.rawQuery.orEmpty())

    /** Every value of a query parameter that is repeated (a list, as Retrofit sends one). */
    val queryValues: Map<String, List<String>> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
        .map { field -> field.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") } }.groupBy({ it[0] }, { it[1] })

    val form: Map<String, String> by lazy { decodeFields(body) }

    fun form(name: String) = form[name].orEmpty()

    fun query(name: String): String? = query[name]

    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()

    /** The JSON object sent as body; anything else is refused as a bad request. */
    fun jsonObject(): JsonObject = try {
        JsonParser.parseString(body.ifBlank { "{}" }).asJsonObject
    } catch (e: RuntimeException) {
        throw Refusal(standardError(400, 400, "Der Inhalt der Anfrage ist kein JSON-Objekt."))
    }

    private fun decodeFields(text: String): Map<String, String> =
        text.split('&').filter { it.contains('=') }.associate { field ->
            val (name, value) = field.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}

private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

internal fun json(status: Int, body: Any?) = Reply(status, gson.toJson(body), mapOf("Content-Type" to "application/json; charset=utf-8"))

internal fun ok(body: Any?) = json(200, body)

internal fun noContent() = Reply(204)

/** The StandardErrorResponse body (errorCode, errorText, errorReason) the services' error converter reads. */
internal fun standardError(status: Int, errorCode: Int, errorText: String, errorReason: String? = null) =
    json(status, mapOf("errorCode" to errorCode, "errorText" to errorText, "errorReason" to errorReason))

/** The OauthErrorResponse body (error, error_description, targets, mfa_token) the sign-in calls answer with. */
internal fun oauthError(status: Int, error: String, description: String, vararg extra: Pair<String, Any>) =
    json(status, mapOf("error" to error, "error_description" to description) + extra)

/**
 * A refused bearer token. TokenAuthenticator reads WWW-Authenticate: "refresh" makes it refresh
 * and retry, "reauthenticate" makes it ask the user for the password again.
 */
internal fun unauthorized(asksFor: String): Reply {
    val error = if (asksFor == "refresh") "invalid_token" else "insufficient_authentication"
    return standardError(401, 401, "Nicht angemeldet.")
        .withHeader("WWW-Authenticate", "Bearer realm=\"mars\", error=\"$error\", error_description=\"$asksFor\"")
}
