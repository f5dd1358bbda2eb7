package de.talvovio.meincongstar.core.network.mars.oauth;

import androidx.annotation.Keep;

@Keep
public class MFARequiredError extends OauthError {

    /**
     * The backend's description of the TAN step; it carries the mfa_token of the login.
     */
    public final String errorDescription;

    public MFARequiredError(String errorDescription) {
        super(OauthError.MFA_REQUIRED);
        this.errorDescription = errorDescription;
    }
}
