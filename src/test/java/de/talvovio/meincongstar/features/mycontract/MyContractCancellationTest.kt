/*
 * Signs in by calling the backend's login directly and storing the tokens, so the contract
 * activity starts already signed in. It then loads the customer, taps the cancellation button and
 * checks the started Intent against the web token the StandInBackend issued. Each test gets its
 * own backend, which setUp starts and tearDown shuts down.
 */
package de.talvovio.meincongstar.features.mycontract

import android.content.Intent
import android.net.Uri
import android.view.View
import backend.StandInBackend
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import de.talvovio.penny.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The older contract screen: its cancellation opens the cancellation page through a web
 * token the backend issued, and the wait dialog is gone once the page opens, however fast the
 * backend answered.
 */
@RunWith(RobolectricTestRunner::class)
class MyContractCancellationTest {

    @Before
    fun setUp() {
        val backend = StandInBackend.start()
        setUpAppGraph(backend)
        // A password-grant form is posted to the backend's v12/login. The access token, refresh
        // token and customer id from the JSON answer are written into SystemDataStore before any
        // screen is built.
        val form = okhttp3.FormBody.Builder().add("grant_type", "password").add("username", "erika.muster")
            .add("password", "Sommer2024!").add("scope", "app").build()
        val answer = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(backend + "v12/login").post(form).build()).execute()
        val tokens = com.google.gson.JsonParser.parseString(answer.body!!.string()).asJsonObject
        inject<SystemDataStore>().apply {
            setAccessToken(tokens["access_token"].asString)
            setRefreshToken(tokens["refresh_token"].asString)
            customerIdState.value = tokens["customerId"].asString
        }
    }

    @After
    fun tearDown() = StandInBackend.shutdown()

    @Test
    fun cancellationOpensItsPageWithTheIssuedWebToken() {
        val screen = Robolectric.buildActivity(MyContractActivity::class.java).setup().get()
        // The CustomerModel comes from the injector for the screen's class. The flag turns true
        // only when the load succeeds, and any error is rethrown from the subscriber.
        val model = Injector[screen.javaClass].createDependency<CustomerModel>(CustomerModel::class.java, Keys[CustomerModel::class.java])
        var loaded = false
        model.loadCustomerWithMaxAge(0).subscribe({ loaded = true }, { throw it })
        val cancel = screen.findViewById<View>(R.id.my_contract_terminate)!!
        awaitCondition { loaded && cancel.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, cancel.visibility)

        cancel.performClick()
        var opened: Intent? = null
        // Polls until an activity start is recorded and no dialog is showing; a missing latest
        // dialog counts as not showing. Both must hold at the same time, so even a fast backend
        // answer has to leave the wait dialog closed.
        awaitCondition {
            opened = shadowOf(screen).nextStartedActivity
            opened != null && !(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        }

        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        // single() fails unless exactly one web token was issued. The Intent's path must name that
        // token, and the token's redirect must be the contract's cancellation page.
        val token = StandInBackend.webTokensIssued().single()
        assertEquals("/webtokens/${token.token}", Uri.parse(opened!!.dataString).path)
        assertEquals("https://www.mobilecarrier.example/vertrag/kuendigen?vertrag=V-2000001", token.redirectUrl)
        assertFalse("the wait dialog stays", ShadowDialog.getLatestDialog()?.isShowing ?: false)
    }
}
