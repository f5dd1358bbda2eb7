package de.talvovio.meincongstar.testing

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A plain HTTP server on a free localhost port for tests: [answer] gets each request and returns
 * status, headers and body; every request is kept in [requests].
 */
class LocalServer(private val answer: (Request) -> Reply) : AutoCloseable {

    data class Request(val method: String, val path: String, val headers: Map<String, String>, val body: String)

    data class Reply(val status: Int, val body: String = "", val headers: Map<String, String> = emptyMap())

    val requests = CopyOnWriteArrayList<Request>()

    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            val request = Request(
                method = exchange.requestMethod,
                path = exchange.requestURI.path,
                headers = exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() },
                body = exchange.requestBody.readBytes().decodeToString(),
            )
            requests += request
            val reply = answer(request)
            reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            val bytes = reply.body.toByteArray()
            exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) } else exchange.close()
        }
        start()
    }

    /** The base URL, ending in "/". */
    val url = "http://localhost:${server.address.port}/"

    override fun close() = server.stop(0)
}
