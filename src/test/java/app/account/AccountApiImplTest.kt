package app.account

import api.signing.ApiRequestSigner
import api.signing.ApiResult
import api.signing.ApiSettingsImpl
import app.util.AppVersionProviderImpl
import com.melvetor.shared.api.ApiSettings
import com.melvetor.shared.api.AuthenticationException
import config.ApiConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServerTest
import java.util.Calendar
import java.util.TimeZone

/**
 * Registers an install and its user on the stand-in backend through the app's account client.
 */
@RunWith(RobolectricTestRunner::class)
class AccountApiImplTest : StandInServerTest() {


    @Test
    fun installAndUserAreRegistered() = runBlocking {
        val api = AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig())

        // A null install id lets the server make a new install, and its token is used for every
        // request after this.
        val install = (api.login(null, "push-1", "1.0", "brand", "14") as ApiResult.Success).value!!
        useToken(install.token)
        val user = (api.getUser() as ApiResult.Success).value!!
        val updated = (api.updateUser(user.copy(tosAgreed = true)) as ApiResult.Success).value!!
        // Registering the existing install id again updates it: the next asserts expect the same
        // install with only the push token and app version changed.
        val again = (api.register(install.installId!!, "push-2", "1.1", "brand", "14") as ApiResult.Success).value!!

        assertEquals("push-1", install.pushToken)
        assertTrue(updated.tosAgreed)
        assertEquals(updated, (api.getUser() as ApiResult.Success).value)
        assertEquals(install.copy(pushToken = "push-2", appVersion = "1.1"), again)
        // Fetching with the current token must give a new one.
        val refreshed = (api.fetchToken(install.token!!) as ApiResult.Success).value!!
        assertNotEquals(install.token, refreshed)
        // A token the server does not know gives an AuthenticationException, not a success or
        // another error.
        useToken("unknown")
        assertTrue((api.getUser() as ApiResult.Failure).error is AuthenticationException)
    }

    @Test
    fun wrongSignatureIsRefused() = runBlocking {
        // Only the API key differs from the working settings, so a refused login shows the key is
        // part of the signature.
        val settings = object : ApiSettings { override val apiKey = "another key" }
        val api = AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig(), settings)

        assertTrue((api.login("install-1", null, "1.0", "brand", "14") as ApiResult.Failure).error is AuthenticationException)
    }

    @Test
    fun signerKeptPastMidnightSignsToday() = runBlocking {
        // A client kept alive for two days signs its first day's date, so the server refuses every signed request.
        val settings = ApiSettingsImpl(ApiConfig())
        // The calendar is set two days back in UTC and given to the signer that the client uses
        // for every request.
        val signer = ApiRequestSigner(settings, calendar = Calendar.getInstance(TimeZone.getTimeZone("utc")).apply { add(Calendar.DAY_OF_MONTH, -2) })
        val api = AccountApiFactory.createAccountApi(app, AppVersionProviderImpl(), ApiConfig(), settings, signatureGenerator = signer)

        // This login is signed with that signer, so it succeeds only if the signature carries the
        // current date and not the calendar's.
        val install = api.login(null, null, "1.0", "brand", "14")
        assertTrue("$install", install is ApiResult.Success)
        // A path given with its leading "/" is the same path, so it signs the same.
        assertEquals(signer.generateSignature("POST", "v1/installs", "{}", null), signer.generateSignature("POST", "/v1/installs", "{}", null))
    }
}
