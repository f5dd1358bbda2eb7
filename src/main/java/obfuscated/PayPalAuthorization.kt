package obfuscated

import de.talvovio.meincongstar.core.domain.PayPalAuthorizationStatus

/** A PayPal authorisation the customer started: PENDING opens [redirectUri] in the browser. */
data class PayPalAuthorization(
    val checkoutSessionId: String,
    val redirectUri: String,
    val status: PayPalAuthorizationStatus,
)
