/*
 * Describes who receives a one-time code, in three Parcelable variants. Each variant fixes its
 * request type: the public service uses SMS and both protected services use MTAN.
 */
package de.talvovio.meincongstar.features.otp

import android.os.Parcelable
import de.talvovio.meincongstar.core.network.mars.otp.OtpRequestType
import kotlinx.parcelize.Parcelize

/**
 * Sealed, so a when over the variants needs no else branch.
 */
sealed class OtpConfig(val requestType: OtpRequestType) : Parcelable {

    @Parcelize
    data class PublicService(
        val customerNumber: String,
        val msisdn: String
    ) : OtpConfig(OtpRequestType.SMS)

    @Parcelize
    data class ProtectedServiceWithSMS(
        val customerId: String,
        val msisdn: String
    ) : OtpConfig(OtpRequestType.MTAN)

    @Parcelize
    data class ProtectedServiceWithEmail(
        val customerId: String,
        val email: String
    ) : OtpConfig(OtpRequestType.MTAN)
}
