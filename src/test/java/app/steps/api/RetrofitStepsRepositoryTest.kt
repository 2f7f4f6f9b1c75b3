/*
 * Each test sets status and answer, uploads one hour through the client from StepsApiFactory, and
 * checks how the response becomes an ApiResult. The server started before each test answers every
 * path with those values and records the last request's Authorization header. api.baseUrl points
 * the client at the server's port, and the token is written to the AccountManager preferences
 * before any upload.
 */
package app.steps.api

import android.content.Context
import api.signing.ApiException
import api.signing.ApiResult
import app.steps.HourlySteps
import app.util.AppVersionProviderImpl
import com.sun.net.httpserver.HttpServer
import config.ApiConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.Date

/**
 * Uploads hourly steps through the app's API client to a server on 127.0.0.1 that answers with
 * the status and body each test sets.
 */
@RunWith(RobolectricTestRunner::class)
class RetrofitStepsRepositoryTest {
    /**
     * Port 0 lets the system pick a free port, which startServer reads back through
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var status = 200
    private var answer = ""
    private var authorization: String? = null

    @Before
    fun startServer() {
        // One context at the root answers every path. The header is captured before the response
        // is written so the test can read it afterwards.
        server.createContext("/") { exchange ->
            authorization = exchange.requestHeaders.getFirst("Authorization")
            val bytes = answer.toByteArray()
            // The length given is the byte count of the answer, so the whole body is sent with the
            // status the test chose.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("api.baseUrl", "http://127.0.0.1:${server.address.port}")
        // commit writes synchronously, so the token is stored before the client is built in
        // upload.
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountManager", Context.MODE_PRIVATE)
            .edit().putString("AccountManager.token", "token-1").commit()
    }

    @After
    fun stopServer() {
        // Stops at once and clears the property so the next test's base URL points at its own
        // server.
        server.stop(0)
        System.clearProperty("api.baseUrl")
    }

    private fun upload() = runBlocking {
        StepsApiFactory.createStepsApi(RuntimeEnvironment.getApplication(), AppVersionProviderImpl(), ApiConfig())
            .createHourlySteps(listOf(HourlySteps(120, 5, 80f, 60f, Date())))
    }

    @Test
    fun answerIsMappedToSuccess() {
        status = 201
        answer = """[{"type":"0","steps":120,"calories":5,"distance":80.0,"duration":60.0,"floors":0,"hour":"2024-05-01T10:00:00.000+0000"}]"""

        val result = upload() as ApiResult.Success

        // The JSON hour and Date(1714557600000) are the same instant, so the parsed row equals the
        // uploaded values; the header shows the stored token is sent with a JWT prefix.
        assertEquals(listOf(HourlySteps(120, 5, 80f, 60f, Date(1714557600000))), result.value)
        assertEquals("JWT token-1", authorization)
    }

    @Test
    fun httpErrorIsMappedToFailure() {
        status = 500
        answer = "server down"

        // A 500 answer becomes a Failure whose ApiException carries the status code and the raw
        // body as its message.
        val error = (upload() as ApiResult.Failure).error as ApiException

        assertEquals(500, error.statusCode)
        assertEquals("server down", error.message)
    }
}
