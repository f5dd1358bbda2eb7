/*
 * Immutable, parcelable sign-in request made of four option objects for passwords, ID tokens,
 * passkeys and passkey JSON, plus a session id, an auto-select flag, a selection mode and an
 * immediate-preference flag. Each option type checks in its constructor that the data it needs is
 * present when it is marked supported. A null passkey or passkey JSON option is replaced by an
 * unsupported default. Equality and hashing cover every field, each type writes numbered fields
 * inside one parcel header, and the builders start with everything unsupported.
 */
package obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@Deprecated
public final class SignInRequest extends ParcelableBase {
    /**
     * Creator used to rebuild requests from a parcel.
     */
    public static final Parcelable.Creator<SignInRequest> CREATOR = new SignInRequestCreator();
    public final PasswordOptions passwordOptions;
    public final GoogleIdTokenOptions googleIdTokenOptions;
    /**
     * Not checked, so it may be null.
     */
    public final String sessionId;
    public final boolean autoSelectEnabled;
    /**
     * Stored and compared as given; no range is checked.
     */
    public final int selectionMode;
    public final PasskeyOptions passkeyOptions;
    public final PasskeyJsonOptions passkeyJsonOptions;
    public final boolean preferImmediately;

    /**
     * Password and ID-token options are checked first, and null passkey options are filled with
     * defaults, so the two passkey fields are never null after construction.
     */
    public SignInRequest(PasswordOptions passwordOptions,
                         GoogleIdTokenOptions googleIdTokenOptions,
                         String sessionId,
                         boolean autoSelectEnabled,
                         int selectionMode,
                         PasskeyOptions passkeyOptions,
                         PasskeyJsonOptions passkeyJsonOptions,
                         boolean preferImmediately) {
        Checks.checkNotNull(passwordOptions);
        this.passwordOptions = passwordOptions;
        Checks.checkNotNull(googleIdTokenOptions);
        this.googleIdTokenOptions = googleIdTokenOptions;
        this.sessionId = sessionId;
        this.autoSelectEnabled = autoSelectEnabled;
        this.selectionMode = selectionMode;
        // Default passkey options are unsupported, with a null challenge and a null relying party,
        // which the PasskeyOptions check allows because supported is false. For example, a request
        // built with null here equals one built with explicitly unsupported, empty options.
        if (passkeyOptions == null) {
            Parcelable.Creator<PasskeyOptions> passkeyCreator = PasskeyOptions.CREATOR;
            PasskeyOptions.PasskeyOptionsBuilder passkeyBuilder = new PasskeyOptions.PasskeyOptionsBuilder();
            passkeyBuilder.supported = false;
            passkeyOptions = new PasskeyOptions(passkeyBuilder.supported, passkeyBuilder.challenge, passkeyBuilder.relyingPartyId);
        }

        this.passkeyOptions = passkeyOptions;
        // Same defaulting for passkey JSON: unsupported, with null request JSON.
        if (passkeyJsonOptions == null) {
            Parcelable.Creator<PasskeyJsonOptions> passkeyJsonCreator = PasskeyJsonOptions.CREATOR;
            PasskeyJsonOptions.PasskeyJsonOptionsBuilder passkeyJsonBuilder = new PasskeyJsonOptions.PasskeyJsonOptionsBuilder();
            passkeyJsonBuilder.supported = false;
            passkeyJsonOptions = new PasskeyJsonOptions(passkeyJsonBuilder.supported, passkeyJsonBuilder.requestJson);
        }

        this.passkeyJsonOptions = passkeyJsonOptions;
        this.preferImmediately = preferImmediately;
    }

    /**
     * Compares all eight fields, so two requests that differ only in selection mode are unequal.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof SignInRequest)) {
            return false;
        } else {
            SignInRequest other = (SignInRequest) o;
            return ObjectEquality.equal(this.passwordOptions, other.passwordOptions) &&
                    ObjectEquality.equal(this.googleIdTokenOptions, other.googleIdTokenOptions) &&
                    ObjectEquality.equal(this.passkeyOptions, other.passkeyOptions) && ObjectEquality.equal(this.passkeyJsonOptions, other.passkeyJsonOptions) &&
                    ObjectEquality.equal(this.sessionId, other.sessionId) && this.autoSelectEnabled == other.autoSelectEnabled &&
                    this.selectionMode == other.selectionMode && this.preferImmediately == other.preferImmediately;
        }
    }

    /**
     * Hashes the same eight fields that equals compares, boxing the primitives into the array, so
     * equal requests hash equally.
     */
    @Override
    public final int hashCode() {
        boolean autoSelect = this.autoSelectEnabled;
        int mode = this.selectionMode;
        boolean immediately = this.preferImmediately;
        return Arrays
                .hashCode(new Object[]{this.passwordOptions, this.googleIdTokenOptions, this.passkeyOptions, this.passkeyJsonOptions, this.sessionId, autoSelect, mode, immediately});
    }

    /**
     * Writes fields 1 to 8 in order inside one enclosing header; its start position is kept so the
     * header can be finished at the end.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The same header value opens the enclosing header in every type in this class.
        int start = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.passwordOptions, flags);
        ParcelWriter.writeParcelable(parcel, 2, this.googleIdTokenOptions, flags);
        ParcelWriter.writeString(parcel, 3, this.sessionId);
        boolean autoSelect = this.autoSelectEnabled;
        // Each primitive field gets a header declaring a 4-byte payload, matching the single int
        // written after it; booleans are written as 1 or 0.
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(autoSelect ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.selectionMode);
        // Passkey fields are written without a null check, relying on the constructor having
        // replaced nulls.
        ParcelWriter.writeParcelable(parcel, 6, this.passkeyOptions, flags);
        ParcelWriter.writeParcelable(parcel, 7, this.passkeyJsonOptions, flags);
        ParcelWriter.writeHeader(parcel, 8, 4);
        parcel.writeInt(this.preferImmediately ? 1 : 0);
        // Closes the enclosing header opened at the start, so it must be the last write.
        ParcelWriter.finishHeader(parcel, start);
    }

    /**
     * ID-token part of the request. The constructor requires that filtering by authorised accounts
     * and requesting a verified phone number are not both on, and that a server client id is given
     * when supported.
     */
    @Deprecated
    public static final class GoogleIdTokenOptions extends ParcelableBase {
        public static final Parcelable.Creator<GoogleIdTokenOptions> CREATOR = new GoogleIdTokenOptionsCreator();
        public final boolean supported;
        public final String serverClientId;
        public final String nonce;
        public final boolean filterByAuthorizedAccounts;
        public final String hostedDomain;
        /**
         * Null when no accounts were given, otherwise a sorted copy of them.
         */
        public final ArrayList authorizedAccounts;
        public final boolean requestVerifiedPhoneNumber;

        public GoogleIdTokenOptions(boolean supported,
                                    String serverClientId,
                                    String nonce,
                                    boolean filterByAuthorizedAccounts,
                                    String hostedDomain,
                                    List authorizedAccounts,
                                    boolean requestVerifiedPhoneNumber) {
            // Rejects only the combination where both flags are true; any other pair, such as
            // false and true, passes.
            Checks.checkArgument("filterByAuthorizedAccounts and requestVerifiedPhoneNumber must not both be true; the Verified Phone Number feature only works in sign-ups.",
                    !filterByAuthorizedAccounts || !requestVerifiedPhoneNumber);
            this.supported = supported;
            // The client id is checked only when supported, so unsupported options may carry a
            // null id, as the builder defaults do.
            if (supported) {
                Checks.checkPresent(serverClientId, "serverClientId must be provided if Google ID tokens are requested");
            }

            this.serverClientId = serverClientId;
            this.nonce = nonce;
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
            Parcelable.Creator<SignInRequest> requestCreator = SignInRequest.CREATOR;
            ArrayList sortedAccounts = null;
            // A null list and an empty list both become null; any other list is copied and then
            // sorted, so the same accounts given in different orders compare equal. Example: [b,
            // a] and [a, b] both store [a, b].
            if (authorizedAccounts != null && !authorizedAccounts.isEmpty()) {
                sortedAccounts = new ArrayList<>(authorizedAccounts);
                Collections.sort(sortedAccounts);
            }
            this.authorizedAccounts = sortedAccounts;
            this.hostedDomain = hostedDomain;
            this.requestVerifiedPhoneNumber = requestVerifiedPhoneNumber;
        }

        /**
         * Compares all seven fields; the account lists compare after sorting, so input order does
         * not matter.
         */
        @Override
        public final boolean equals(Object o) {
            if (!(o instanceof GoogleIdTokenOptions)) {
                return false;
            } else {
                GoogleIdTokenOptions other = (GoogleIdTokenOptions) o;
                return this.supported == other.supported && ObjectEquality.equal(this.serverClientId, other.serverClientId) &&
                        ObjectEquality.equal(this.nonce, other.nonce) && this.filterByAuthorizedAccounts == other.filterByAuthorizedAccounts &&
                        ObjectEquality.equal(this.hostedDomain, other.hostedDomain) &&
                        ObjectEquality.equal(this.authorizedAccounts, other.authorizedAccounts) &&
                        this.requestVerifiedPhoneNumber == other.requestVerifiedPhoneNumber;
            }
        }

        /**
         * Hashes the same seven fields as equals, with the flags boxed.
         */
        @Override
        public final int hashCode() {
            Boolean supportedValue = this.supported;
            Boolean filterValue = this.filterByAuthorizedAccounts;
            Boolean verifiedPhoneValue = this.requestVerifiedPhoneNumber;
            String nonceValue = this.nonce;
            String domainValue = this.hostedDomain;
            return Arrays.hashCode(new Object[]{supportedValue, this.serverClientId, nonceValue, filterValue, domainValue, this.authorizedAccounts, verifiedPhoneValue});
        }

        /**
         * Writes fields 1 to 7 inside one header; field 6 is written only when accounts exist, so
         * options without accounts have no field 6 at all.
         */
        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            int start = ParcelWriter.beginHeader(parcel, 20293);
            boolean isSupported = this.supported;
            ParcelWriter.writeHeader(parcel, 1, 4);
            parcel.writeInt(isSupported ? 1 : 0);
            ParcelWriter.writeString(parcel, 2, this.serverClientId);
            ParcelWriter.writeString(parcel, 3, this.nonce);
            boolean filter = this.filterByAuthorizedAccounts;
            ParcelWriter.writeHeader(parcel, 4, 4);
            parcel.writeInt(filter ? 1 : 0);
            ParcelWriter.writeString(parcel, 5, this.hostedDomain);
            ArrayList accounts = this.authorizedAccounts;
            if (accounts != null) {
                // The string list gets its own nested header, opened and finished around the list
                // alone.
                int listStart = ParcelWriter.beginHeader(parcel, 6);
                parcel.writeStringList(accounts);
                ParcelWriter.finishHeader(parcel, listStart);
            }
            boolean verifiedPhone = this.requestVerifiedPhoneNumber;
            ParcelWriter.writeHeader(parcel, 7, 4);
            parcel.writeInt(verifiedPhone ? 1 : 0);
            ParcelWriter.finishHeader(parcel, start);
        }

        /**
         * Field defaults for ID-token options: unsupported, filtering by authorised accounts on,
         * verified phone off.
         */
        public static final class GoogleIdTokenOptionsBuilder {
            public boolean supported = false;
            public String serverClientId;
            public String nonce;
            public boolean filterByAuthorizedAccounts = true;
            /**
             * Final and null, so options built from this builder never carry a hosted domain or an
             * account list.
             */
            public final String hostedDomain = null;
            public final List authorizedAccounts = null;
            public boolean requestVerifiedPhoneNumber = false;
        }
    }

    /**
     * Passkey request given as JSON; the JSON is required only when supported.
     */
    @Deprecated
    public static final class PasskeyJsonOptions extends ParcelableBase {
        public static final Parcelable.Creator<PasskeyJsonOptions> CREATOR = new PasskeyJsonOptionsCreator();
        public final boolean supported;
        public final String requestJson;

        public PasskeyJsonOptions(boolean supported, String requestJson) {
            // When unsupported, any JSON, null included, is accepted and stored as given.
            if (supported) {
                Checks.checkNotNull(requestJson);
            }

            this.supported = supported;
            this.requestJson = requestJson;
        }

        /**
         * Checks identity first, then compares the flag and the JSON text.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof PasskeyJsonOptions)) {
                return false;
            } else {
                PasskeyJsonOptions other = (PasskeyJsonOptions) o;
                return this.supported == other.supported && ObjectEquality.equal(this.requestJson, other.requestJson);
            }
        }

        /**
         * Hash over the same two fields that equals compares.
         */
        @Override
        public final int hashCode() {
            Boolean supportedValue = this.supported;
            return Arrays.hashCode(new Object[]{supportedValue, this.requestJson});
        }

        /**
         * Field 1 is the flag as an int, field 2 the JSON string.
         */
        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            int start = ParcelWriter.beginHeader(parcel, 20293);
            boolean isSupported = this.supported;
            ParcelWriter.writeHeader(parcel, 1, 4);
            parcel.writeInt(isSupported ? 1 : 0);
            ParcelWriter.writeString(parcel, 2, this.requestJson);
            ParcelWriter.finishHeader(parcel, start);
        }

        /**
         * Defaults to unsupported with no JSON, a pair the constructor accepts.
         */
        public static final class PasskeyJsonOptionsBuilder {
            public boolean supported = false;
            public String requestJson;
        }
    }

    /**
     * Passkey options carrying a challenge and a relying-party id, both required only when
     * supported.
     */
    @Deprecated
    public static final class PasskeyOptions extends ParcelableBase {
        public static final Parcelable.Creator<PasskeyOptions> CREATOR = new PasskeyOptionsCreator();
        public final boolean supported;
        public final byte[] challenge;
        public final String relyingPartyId;

        /**
         * Example: supported with a null relying-party id fails the check, while unsupported with
         * both values null succeeds.
         */
        public PasskeyOptions(boolean supported, byte[] challenge, String relyingPartyId) {
            if (supported) {
                Checks.checkNotNull(challenge);
                Checks.checkNotNull(relyingPartyId);
            }

            this.supported = supported;
            this.challenge = challenge;
            this.relyingPartyId = relyingPartyId;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof PasskeyOptions)) {
                return false;
            } else {
                PasskeyOptions other = (PasskeyOptions) o;
                // Challenge bytes compare by content through Arrays.equals, so two separate arrays
                // holding the same bytes are equal.
                return this.supported == other.supported && Arrays.equals(this.challenge, other.challenge) &&
                        Objects.equals(this.relyingPartyId, other.relyingPartyId);
            }
        }

        @Override
        public final int hashCode() {
            Boolean supportedValue = this.supported;
            String partyId = this.relyingPartyId;
            // Combines the hash of the flag and relying party with the content hash of the
            // challenge, as hash * 31 + challenge hash, to match the content comparison in equals.
            int hash = Objects.hash(supportedValue, partyId);
            return hash * 31 + Arrays.hashCode(this.challenge);
        }

        /**
         * Fields: 1 is the flag, 2 the challenge bytes, 3 the relying-party id.
         */
        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            int start = ParcelWriter.beginHeader(parcel, 20293);
            boolean isSupported = this.supported;
            ParcelWriter.writeHeader(parcel, 1, 4);
            parcel.writeInt(isSupported ? 1 : 0);
            ParcelWriter.writeByteArray(parcel, 2, this.challenge);
            ParcelWriter.writeString(parcel, 3, this.relyingPartyId);
            ParcelWriter.finishHeader(parcel, start);
        }

        /**
         * Defaults to unsupported with a null challenge and a null id.
         */
        public static final class PasskeyOptionsBuilder {
            public boolean supported = false;
            public byte[] challenge;
            public String relyingPartyId;
        }
    }

    /**
     * Option holding one supported flag, which is the only field compared, hashed and written.
     */
    @Deprecated
    public static final class PasswordOptions extends ParcelableBase {
        public static final Parcelable.Creator<PasswordOptions> CREATOR = new PasswordOptionsCreator();
        public final boolean supported;

        public PasswordOptions(boolean supported) {
            this.supported = supported;
        }

        @Override
        public final boolean equals(Object o) {
            if (!(o instanceof PasswordOptions)) {
                return false;
            } else {
                PasswordOptions other = (PasswordOptions) o;
                return this.supported == other.supported;
            }
        }

        /**
         * Arrays.hashCode over one boxed flag, so the hash takes one of only two values.
         */
        @Override
        public final int hashCode() {
            boolean supportedValue = this.supported;
            return Arrays.hashCode(new Object[]{supportedValue});
        }

        /**
         * Writes only field 1, the flag as 1 or 0.
         */
        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            int start = ParcelWriter.beginHeader(parcel, 20293);
            boolean isSupported = this.supported;
            ParcelWriter.writeHeader(parcel, 1, 4);
            parcel.writeInt(isSupported ? 1 : 0);
            ParcelWriter.finishHeader(parcel, start);
        }

        public static final class PasswordOptionsBuilder {
            public boolean supported = false;
        }
    }

    /**
     * Builder whose constructor fills every option with an unsupported instance; the remaining
     * fields keep Java defaults: a null session id, false flags and selection mode 0.
     */
    @Deprecated
    public static final class SignInRequestBuilder {
        public PasswordOptions passwordOptions;
        public GoogleIdTokenOptions googleIdTokenOptions;
        public String sessionId;
        public boolean autoSelectEnabled;
        public int selectionMode;
        public boolean preferImmediately;
        public PasskeyOptions passkeyOptions;
        public PasskeyJsonOptions passkeyJsonOptions;

        public SignInRequestBuilder() {
            Parcelable.Creator<PasswordOptions> passwordCreator = PasswordOptions.CREATOR;
            PasswordOptions.PasswordOptionsBuilder passwordBuilder = new PasswordOptions.PasswordOptionsBuilder();
            passwordBuilder.supported = false;
            this.passwordOptions = new PasswordOptions(passwordBuilder.supported);
            Parcelable.Creator<GoogleIdTokenOptions> idTokenCreator = GoogleIdTokenOptions.CREATOR;
            GoogleIdTokenOptions.GoogleIdTokenOptionsBuilder idTokenBuilder = new GoogleIdTokenOptions.GoogleIdTokenOptionsBuilder();
            idTokenBuilder.supported = false;
            // Uses the ID-token builder defaults, filtering on and verified phone off, which pass
            // the constructor's both-flags check.
            this.googleIdTokenOptions = new GoogleIdTokenOptions(idTokenBuilder.supported, idTokenBuilder.serverClientId,
                    idTokenBuilder.nonce, idTokenBuilder.filterByAuthorizedAccounts, idTokenBuilder.hostedDomain,
                    idTokenBuilder.authorizedAccounts, idTokenBuilder.requestVerifiedPhoneNumber);
            Parcelable.Creator<PasskeyOptions> passkeyCreator = PasskeyOptions.CREATOR;
            PasskeyOptions.PasskeyOptionsBuilder passkeyBuilder = new PasskeyOptions.PasskeyOptionsBuilder();
            passkeyBuilder.supported = false;
            this.passkeyOptions = new PasskeyOptions(passkeyBuilder.supported, passkeyBuilder.challenge, passkeyBuilder.relyingPartyId);
            Parcelable.Creator<PasskeyJsonOptions> passkeyJsonCreator = PasskeyJsonOptions.CREATOR;
            PasskeyJsonOptions.PasskeyJsonOptionsBuilder passkeyJsonBuilder = new PasskeyJsonOptions.PasskeyJsonOptionsBuilder();
            passkeyJsonBuilder.supported = false;
            this.passkeyJsonOptions = new PasskeyJsonOptions(passkeyJsonBuilder.supported, passkeyJsonBuilder.requestJson);
        }
    }
}
