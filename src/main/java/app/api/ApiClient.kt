/*
 * Builds Retrofit services whose OkHttp client adds default and authorization headers, applies
 * per-method caching from annotations, and logs and reports failed calls. The interceptors read
 * the service interface method from the request's Invocation tag, so annotations on that method
 * drive their behavior. cacheInterceptor sets Cache-Control and may clear the cache,
 * authInterceptor adds provider headers plus a signature or JWT Authorization header, and
 * responseLogInterceptor sees the final request and response. Service methods may return
 * ApiResult-wrapped values through ResultCallAdapterFactory.
 */
package app.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.melvetor.api.retrofit.base.ApiBuilder
import com.melvetor.api.retrofit.base.JWTAuthorization
import com.melvetor.api.retrofit.base.SignatureAuthorization
import com.melvetor.api.retrofit.caching.Cachable
import com.melvetor.api.retrofit.caching.ResetsCache
import com.melvetor.shared.api.ApiSettings
import com.melvetor.shared.api.ApiSignatureGenerator
import com.melvetor.shared.api.DefaultHttpHeaderProvider
import com.melvetor.shared.api.UserTokenProvider
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.GzipSource
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import api.signing.ApiException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class ApiClient(
    context: Context,
    private val settings: ApiSettings,
    private val headerProvider: DefaultHttpHeaderProvider,
    private val signatureGenerator: ApiSignatureGenerator,
    private val tokenProvider: UserTokenProvider
): ApiBuilder {

    /**
     * Failed responses with these codes are still logged by logResponse but are not reported
     * through Timber.e.
     */
    private val ignoredStatusCodes = arrayOf(401, 404)

    /**
     * Pairs of status code and body text: a failed response with that code whose body contains the
     * text is logged but not reported.
     */
    private val errorMessages: ArrayList<Pair<Int, String>> = arrayListOf(
            400 to "Refresh has expired",
            400 to "Signature has expired"
    )

    /**
     * Lenient Gson whose dates carry milliseconds and a numeric zone offset, per the pattern
     * below.
     */
    private val gsonConverterFactory = GsonConverterFactory.create(GsonBuilder()
        .setLenient()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        .create())
    private val cache = Cache(context.cacheDir, 5 * 1024 * 1024L)

    private val cacheInterceptor = Interceptor { chain -> applyCache(chain) }
    private val authInterceptor = Interceptor { chain -> addAuthHeaders(chain) }
    private val requestLogInterceptor = Interceptor { chain -> logRequest(chain) }
    private val responseLogInterceptor = Interceptor { chain -> logResponse(chain) }

    private fun addAuthHeaders(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        val invocation = chain.request().tag(Invocation::class.java)
        val method = invocation?.method()

        // addHeader appends, so a header of the same name already on the request stays and gains a
        // second value.
        for (header in headerProvider.getHeaders()) {
            requestBuilder.addHeader(header.key, header.value)
        }

        if (method?.getAnnotation(SignatureAuthorization::class.java) != null) {
            val httpMethod = request.method
            // Segments are joined without a leading slash: /api/v1/steps gives api/v1/steps, and a
            // trailing slash leaves an empty last segment, so /api/steps/ gives api/steps/.
            val endpointPath = request.url.encodedPathSegments.joinToString("/")
            // A request without a body signs an empty string; a body that throws while being
            // written signs the fixed error text instead.
            val bodyData = if (request.body != null) {
                try {
                    val requestBodyBuffer = Buffer()
                    request.body!!.writeTo(requestBodyBuffer)
                    requestBodyBuffer.readUtf8()
                } catch (e: Exception) {
                    "Error writing RequestBody bodyData!"
                } ?: ""
            } else {
                ""
            }
            val mediaType = request.body?.contentType()?.toString()
            // The content type is null when there is no body or the body declares none.
            val signature = signatureGenerator.generateSignature(httpMethod, endpointPath, bodyData, mediaType)

            // Removing first keeps a provider-supplied Authorization from being sent alongside the
            // signature.
            requestBuilder.removeHeader("Authorization")
            requestBuilder.addHeader("Authorization", "StepsAPI $signature")
        }

        if (method?.getAnnotation(JWTAuthorization::class.java) != null) {
            val token = tokenProvider.getToken()
            // With no token the call never reaches the network: this synthetic 401 is returned,
            // and ResultCall turns it into AuthenticationException.
            if (token == null)
                return Response.Builder()
                    .code(401)
                    .protocol(Protocol.HTTP_2)
                    .message("JWT token not given!")
                    .body("".toResponseBody(null))
                    .request(requestBuilder.build())
                    .build()
            else {
                requestBuilder.removeHeader("Authorization")
                requestBuilder.addHeader("Authorization", "JWT $token")
            }
        }

        return chain.proceed(requestBuilder.build())
    }

    /**
     * Interceptors run in the order added, so caching rules are set before auth headers, and
     * logResponse, added last, sees the request with its final headers.
     */
    private fun buildHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.cache(cache)
        builder.addInterceptor(cacheInterceptor)
        builder.addInterceptor(authInterceptor)
        builder.addInterceptor(responseLogInterceptor)

        return builder.build()
    }

    /**
     * ResultCallAdapterFactory lets service methods return ApiResult-wrapped results; the Gson
     * converter decodes bodies.
     */
    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(settings.getBaseUrl())
            .client(buildHttpClient())
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .addConverterFactory(gsonConverterFactory)
            .build()
    }

    private fun applyCache(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val invocation = request.tag(Invocation::class.java)
        val method = invocation?.method()
        val cacheAnnotation = method?.getAnnotation(Cachable::class.java)
        val resetCacheAnnotation = method?.getAnnotation(ResetsCache::class.java)

        val cachedRequest = if (cacheAnnotation != null) {
            val cacheControlBuilder = CacheControl.Builder()

            // A negative maxAge or maxStale leaves that directive out; e.g. maxAge 60 with unit
            // SECONDS and maxStale -1 gives Cache-Control: max-age=60.
            if (cacheAnnotation.maxAge >= 0)
                cacheControlBuilder.maxAge(cacheAnnotation.maxAge.toInt(), cacheAnnotation.unit)
            if (cacheAnnotation.maxStale >= 0)
                cacheControlBuilder.maxStale(cacheAnnotation.maxStale.toInt(), cacheAnnotation.unit)

            val cacheControl = cacheControlBuilder.build()
            request.newBuilder().cacheControl(cacheControl).build()
        } else {
            request
        }

        val response = chain.proceed(cachedRequest)

        // Eviction happens only for 2xx responses and removes every cached entry, not just this
        // endpoint's.
        if (response.isSuccessful && resetCacheAnnotation != null) {
            cache.evictAll()
        }

        return response
    }

    private fun logRequest(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val httpMethod = request.method
        val endpointPath = request.url.encodedPathSegments.joinToString("/")
        Timber.d("$httpMethod $endpointPath")

        val response = chain.proceed(request)
        Timber.d("$httpMethod $endpointPath -> ${response.code} ${response.message}")

        return response
    }

    /**
     * Passes successful responses straight through. For any other status it logs the request with
     * body and headers and the response with its decoded body, then reports it via Timber.e unless
     * the code or body matches an ignore rule. The response is returned unchanged in every case.
     */
    private fun logResponse(chain: Interceptor.Chain): Response {
        val requestInterceptorResponse = chain.proceed(chain.request())

        if (requestInterceptorResponse.isSuccessful) {
            return requestInterceptorResponse
        }

        val requestDetails = requestInterceptorResponse.request

        val requestHeaders = requestDetails.headers
        val httpMethod = requestDetails.method
        val endpointPath = requestDetails.url.encodedPathSegments.joinToString("/")
        val bodyData = if (requestDetails.body != null) {
            try {
                val requestBodyBuffer = Buffer()
                requestDetails.body!!.writeTo(requestBodyBuffer)
                requestBodyBuffer.readUtf8()
            } catch (e: Exception) {
                "Error writing RequestBody bodyData!"
            } ?: ""
        } else {
            ""
        }

        val httpResponseCode = requestInterceptorResponse.code
        val httpResponseHeaders = requestInterceptorResponse.headers
        val httpResponseMessage = requestInterceptorResponse.message

        var responseContent = ""
        requestInterceptorResponse.body?.let {
            val contentLength = it.contentLength()
            val source = it.source()
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            var buffer = source.buffer

            // Gzip content is inflated from a clone into a fresh buffer, so the logged text is
            // readable while the buffered bytes the caller will read stay untouched.
            if ("gzip".equals(httpResponseHeaders["Content-Encoding"], ignoreCase = true)) {
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            val contentType = it.contentType()
            // Falls back to UTF-8 when the body has no content type or names no charset.
            val charset: Charset = contentType?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8

            // A declared length of zero leaves responseContent empty; an unknown length (-1) still
            // reads whatever was buffered.
            if (contentLength != 0L) {
                responseContent = buffer.clone().readString(charset) ?: ""
            }
        }

        // log request+response
        Timber.d("$httpMethod $endpointPath\n$bodyData")
        for ((key, value) in requestHeaders) {
            // Authorization values are masked so signatures and JWT tokens do not reach the log.
            val loggedValue = if (key.equals("Authorization", ignoreCase = true)) "<redacted>" else value
            Timber.d("$key: $loggedValue")
        }
        Timber.d("$httpMethod $endpointPath -> $httpResponseCode $httpResponseMessage\n$responseContent")

        // check abort conditions not to report
        if (ignoredStatusCodes.contains(httpResponseCode)) return requestInterceptorResponse
        // A match needs both the code and the text in the body; a 400 with any other body is still
        // reported.
        for (message in errorMessages) {
            if (httpResponseCode == message.first && responseContent.contains(message.second)) {
                return requestInterceptorResponse
            }
        }

        // report error
        Timber.e(ApiException(httpResponseCode, "$httpMethod $endpointPath -> $httpResponseCode $httpResponseMessage:\n$responseContent"))

        return requestInterceptorResponse
    }

    /**
     * Builds a new Retrofit and OkHttpClient on each call, reading the base URL from settings each
     * time; all clients share the one cache.
     */
    override fun <T : Any> createService(api: Class<T>): T = buildRetrofit().create(api)
}
