// Stand-in for the backend's web tokens: a link that signs the customer in on the carrier's web pages, issued once and redeemable once.
package backend

import java.net.URLEncoder
import java.util.UUID

/** A web token the backend issued: whose it is, where it leads and whether it was used. */
class WebToken(val token: String, val customerId: String, val redirectUrl: String) {
    var redeemed = false
        internal set
}

internal class WebTokens(private val state: BackendState) {

    /**
     * POST customers/{customerId}/webtokens/generate and its v12 form (GenerateWebTokenRequest:
     * redirectURL): a new token for the signed-in customer; the answer's redirectURL is the
     * stand-in's sign-in page for it, which leads on to the page asked for.
     */
    fun generate(customer: Customer, call: Call): Reply {
        val target = call.jsonObject().get("redirectURL")?.takeUnless { it.isJsonNull }?.asString
        if (target.isNullOrBlank() || !(target.startsWith("https://") || target.startsWith("http://"))) {
            return standardError(400, 400, "Die Zieladresse fehlt oder ist keine Webadresse.")
        }
        val token = WebToken(UUID.randomUUID().toString(), customer.id, target).also { state.webTokens += it }
        val host = call.header("Host") ?: "localhost"
        return ok(mapOf("redirectURL" to "http://$host/webtokens/${token.token}?redirect=${URLEncoder.encode(target, "UTF-8")}"))
    }

    /** GET webtokens/{token}: the web sign-in; a known, unused token leads on to its page, once. */
    fun redeem(call: Call): Reply {
        val token = state.webTokens.firstOrNull { it.token == call.params[0] }
        if (token == null || token.redeemed) {
            return Reply(410, "<p>Dieser Link ist abgelaufen. Bitte öffne die Seite erneut aus der App.</p>", HTML)
        }
        token.redeemed = true
        return Reply(302, "", mapOf("Location" to token.redirectUrl))
    }
}

private val HTML = mapOf("Content-Type" to "text/html; charset=utf-8")
