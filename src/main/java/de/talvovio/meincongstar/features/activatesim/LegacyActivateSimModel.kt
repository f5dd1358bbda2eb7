package de.talvovio.meincongstar.features.activatesim

import com.google.gson.Gson
import com.google.gson.JsonParseException
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.MarsError
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.features.activatesim.createlogin.ValidateCredentialsError
import de.talvovio.meincongstar.features.activatesim.createlogin.ValidateCredentialsException
import de.talvovio.meincongstar.features.activatesim.mars.AddContractRequest
import de.talvovio.meincongstar.features.activatesim.mars.AddContractResponse
import de.talvovio.meincongstar.features.activatesim.mars.CreateCustomerRequest
import de.talvovio.meincongstar.features.activatesim.mars.CreateCustomerResponse
import de.talvovio.meincongstar.features.activatesim.mars.ValidateCredentialsRequest
import de.talvovio.meincongstar.features.activatesim.mars.ValidateCredentialsResponse
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimRequest
import de.talvovio.meincongstar.features.activatesim.mars.ValidateSimResponse
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.oauth.AuthModel
import de.talvovio.meincongstar.shared.network.MarsService
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.adapter.rxjava.Result
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The older app's SIM card activation calls: checks a SIM card (number and PUK), the chosen login
 * data of a new customer, creates that customer with the SIM card, or adds the SIM card to the
 * logged-in customer. Each call answers on the main thread; an unsuccessful answer fails with the
 * backend's error as a [MarsError] (the credential check with a [ValidateCredentialsException]
 * for the errors that belong to a field).
 */
@ApplicationScope
@Singleton
class ActivateSimModel @Inject constructor(
    private val marsService: MarsService,
    private val authModel: AuthModel,
    private val systemDataStore: SystemDataStore
) {

    /** A logged-in customer checks the card under their customer number. */
    fun validateSim(msisdn: String, puk: String): Observable<Result<ValidateSimResponse>> {
        val request = ValidateSimRequest(msisdn, puk)
        val call = if (authModel.isLoggedIn()) {
            marsService.validateSim(systemDataStore.customerId, request)
        } else {
            marsService.validateSimNotLoggedIn(request)
        }
        return call.onMainThread()
    }

    fun validateCredentials(username: String, password: String): Observable<Result<ValidateCredentialsResponse>> =
        marsService.validateCredentials(ValidateCredentialsRequest(username, password))
            .subscribeOn(Schedulers.io())
            .map { result -> successOr(result) { error -> credentialsError(error) } }
            .observeOn(AndroidSchedulers.mainThread())

    fun createCustomer(data: CreateCustomerData): Observable<Result<CreateCustomerResponse>> =
        marsService.createCustomerNotLoggedIn(
            UUID.randomUUID().toString(),
            CreateCustomerRequest.fromCreateCustomerData(data)
        ).onMainThread()

    fun addContract(msisdn: MSISDN, puk: String): Observable<Result<AddContractResponse>> =
        marsService.addContract(
            UUID.randomUUID().toString(),
            systemDataStore.customerId,
            AddContractRequest(msisdn.toUnformattedPhoneNumberString(), puk)
        ).onMainThread()

    private fun <T> Observable<Result<T>>.onMainThread(): Observable<Result<T>> =
        subscribeOn(Schedulers.io())
            .map { result -> successOr(result) { error -> error.toMarsError() } }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * A failed call fails with its I/O error, an unsuccessful answer with the error [toError]
     * makes of its error body (a [MarsError] with the HTTP status when the body is none).
     */
    private fun <T> successOr(result: Result<T>, toError: (StandardErrorResponse) -> Throwable): Result<T> {
        if (result.isError) throw result.error()!!
        val response = result.response()!!
        if (response.isSuccessful) return result
        val error = try {
            response.errorBody()?.charStream()?.use { Gson().fromJson(it, StandardErrorResponse::class.java) }
        } catch (e: JsonParseException) {
            null
        } catch (e: IOException) {
            null
        }
        @Suppress("SENSELESS_COMPARISON")
        if (error == null || error.errorCode == null) {
            throw MarsError(response.message(), response.code().toString(), null, response.code())
        }
        throw toError(error)
    }

    private fun credentialsError(error: StandardErrorResponse): Throwable {
        val credentialsError = ValidateCredentialsError.fromCode(error.errorCode)
            ?: return error.toMarsError()
        return ValidateCredentialsException(credentialsError, error.errorText.orEmpty(), error.errorReason.orEmpty())
    }
}
