package de.talvovio.meincongstar.features.oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonParseException
import androidx.annotation.StringRes
import de.talvovio.injection.ApplicationScope
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.login.mars.LoginResponse
import de.talvovio.meincongstar.features.oauth.mars.OauthErrorResponse
import de.talvovio.meincongstar.shared.database.WipeDataModel
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.adapter.rxjava.Result
import rx.Completable
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The older app's session: logs the user in with user name and password, keeps the tokens in the
 * app's [SystemDataStore] (which the current app reads too) and logs out again.
 */
@ApplicationScope
@Singleton
class AuthModel @Inject constructor(
    private val authService: AuthService,
    private val systemDataStore: SystemDataStore,
    private val wipeDataModel: WipeDataModel,
    private val context: Context
) {

    /** True while an access token is stored. */
    fun isAuthenticated(): Boolean = !systemDataStore.getAccessToken().isNullOrEmpty()

    fun isLoggedIn(): Boolean = isAuthenticated()

    /**
     * Logs in with the password grant and stores the tokens, the customer id and the user name.
     * A refused login fails with [LoginFailedException], a failed call with its I/O error.
     */
    fun login(username: String, password: String): Completable =
        authService.login(GRANT_TYPE_PASSWORD, username, password, SCOPE)
            .flatMap { result -> loginResponse(result) }
            .doOnNext { response -> storeSession(response, username) }
            .toCompletable()

    /**
     * Tells the backend to end the session (its answer does not matter), then drops the tokens
     * and all loaded data.
     */
    fun logout(): Completable {
        val accessToken = systemDataStore.getAccessToken()
        val refreshToken = systemDataStore.refreshTokenState.value
        val endSession = if (accessToken.isNullOrEmpty()) Completable.complete()
        else authService.logout(accessToken, refreshToken)
            .doOnNext { result -> if (result.isError) Timber.w(result.error(), "logout call failed") }
            .toCompletable()
            .onErrorComplete()
        return endSession
            .andThen(Completable.fromAction { clearSession() })
            .andThen(wipeDataModel.clearData())
    }

    /** Keeps [username] as the user name the login offers next time. */
    fun saveUsername(username: String) {
        systemDataStore.userNameFlow.value = username
    }

    /**
     * A SIM card this login may not activate needs a new login: ends the session (completes on
     * the main thread once logged out).
     */
    fun canActivatePhysicalSim(): Completable =
        logout().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** Opens the login again after that logout, in a new task without the logged-out screens. */
    fun checkSimActivation() {
        context.startActivity(Intent(context, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /**
     * Asks for the password again, with [infoText] above the field: the main activity opens its
     * reauthentication for the auth state set here. Started from [activity] or, without one, in
     * a new task.
     */
    fun startReauthentication(activity: Activity?, @StringRes infoText: Int) {
        inject<AuthRepository>().setAuthState(AuthNavigationEvent.StartReauthentication(infoText))
        val starter: Context = activity ?: context
        starter.startActivity(Intent(starter, MainActivity::class.java).apply {
            if (activity == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    private fun loginResponse(result: Result<LoginResponse>): Observable<LoginResponse> {
        if (result.isError) return Observable.error(result.error())
        val response = result.response()!!
        val body = response.body()
        if (response.isSuccessful && body != null) return Observable.just(body)
        val errorResponse = try {
            response.errorBody()?.string()?.let { Gson().fromJson(it, OauthErrorResponse::class.java) }
        } catch (e: JsonParseException) {
            null
        }
        return Observable.error(LoginFailedException(response.code(), errorResponse))
    }

    private fun storeSession(response: LoginResponse, username: String) {
        systemDataStore.setAccessToken(response.accessToken)
        systemDataStore.setRefreshToken(response.refreshToken)
        systemDataStore.customerIdState.value = response.customerId
        systemDataStore.userNameFlow.value = username
        systemDataStore.signedInUserName.value = username
    }

    private fun clearSession() {
        systemDataStore.setAccessToken(null)
        systemDataStore.setRefreshToken(null)
        systemDataStore.customerIdState.value = null
        // The login name is kept for the next login unless keeping the login data was turned off.
        if (systemDataStore.loadSaveLoginData() == false) systemDataStore.storeLoginData(null)
    }

    companion object {
        private const val GRANT_TYPE_PASSWORD = "password"
        private const val SCOPE = "app"
    }
}
