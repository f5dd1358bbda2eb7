/*
 * Exception that carries an OAuth error code as its message plus an optional description. The
 * string constants are the codes that callers pass in and compare against. getMessage returns
 * whichever code string was given to the constructor.
 */
package de.talvovio.meincongstar.core.network.mars.oauth;

import androidx.annotation.Keep;

@Keep
public class OauthError extends Exception {

    public final static String TIMEOUT = "timeout";

    public final static String WRONG_CREDENTIALS = "wrong_credentials";

    public final static String WRONG_MTAN = "wrong_mtan";

    public final static String INTERNAL_ERROR = "aax_or_mars";

    public final static String MFA_REQUIRED = "mfa_required";

    public final static String MFA_TARGET_REQUIRED = "mfa_target_required";

    public final static String MFA_ALREADY_REQUESTED = "mfa_already_requested";

    public final static String MFA_TOKEN_INVALID = "mfa_invalid_request";

    public final static String NO_ACTIVE_CONTRACT = "no_active_contract";

    public final static String UNEXPECTED = "unexpected";

    public final static String BRUTE_FORCE_PROTECTION = "brute_force_protection";

    public final static String INVALID_GRANT = "invalid_grant";

    public final static String INVALID_TOKEN = "invalid_token";

    /**
     * Null when the one-argument constructor was used.
     */
    public final String description;

    public OauthError(String error, String errorDescription) {
        // The code becomes the Exception message, so callers match getMessage against the
        // constants above.
        super(error);
        this.description = errorDescription;
    }

    public OauthError(String error) {
        super(error);
        this.description = null;
    }
}
