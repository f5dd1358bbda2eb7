/*
 * OAuth error with the fixed code MFA_TARGET_REQUIRED, carrying a description and the list of
 * msisdn options.
 */
package de.talvovio.meincongstar.core.network.mars.oauth;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MFATargetRequiredError extends OauthError {

    public final List<MsisdnOption> msisdnsOptions;
    public final String errorDescription;

    public MFATargetRequiredError(String errorDescription, List<MsisdnOption> msisdnsOptions) {
        // The one-argument super constructor leaves the inherited description null; the text lives
        // in errorDescription instead.
        super(OauthError.MFA_TARGET_REQUIRED);
        this.msisdnsOptions = msisdnsOptions;
        this.errorDescription = errorDescription;
    }
}
