package api.signing

import app.encoding.Base64Encoder
import com.melvetor.shared.api.ApiSettings
import com.melvetor.shared.api.ApiSignatureGenerator
import com.melvetor.shared.util.Base64
import timber.log.Timber
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Implementation of [ApiSignatureGenerator]
 *
 * @constructor
 *
 * @param apiSettings - api setting
 * @param base64 - base64 utils
 * @param signerFactory - HMAC generator
 * @param hasherFactory - MD5 hasher
 * @param calendar - calendar implementation used to generate timestamp.
 *                   Client time zone is not used here - UTC is used by default
 */
class ApiRequestSigner(
    private val apiSettings: ApiSettings,
    private val base64: Base64 = Base64Encoder(),
    private val signerFactory: () -> Mac = { Mac.getInstance("HmacSHA256") },
    private val hasherFactory: () -> MessageDigest = { MessageDigest.getInstance("MD5") },
    private val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("utc"))
) : ApiSignatureGenerator {

    override fun generateSignature(
        method: String,
        path: String,
        body: String?,
        extra: String?
    ): String {

        // A path that does not already start with "/" gets a leading "/"
        fun sanitizePath(path: String) =
            if (path.isNotEmpty() && path.first() == '/') path else "/$path"

        val sanitizedPath = sanitizePath(path)

        // A copy of the injected calendar gives the formatter its time zone, so the date is
        // written in UTC by default, not in the device zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd").apply {
            calendar = this@ApiRequestSigner.calendar.clone() as Calendar
        }

        // Only the day is signed, so the time of day never changes the signature.
        val timestamp = formatter.format(Date())

        // Method and path are lowercased, and a null body or extra signs the same as an empty one.
        return computeSignature(
            method = method.lowercase(Locale.getDefault()),
            path = sanitizedPath.lowercase(Locale.getDefault()),
            body = body.orEmpty(),
            extra = extra.orEmpty(),
            timestamp = timestamp
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun computeSignature(
        method: String,
        path: String,
        body: String,
        extra: String,
        timestamp: String
    ): String {

        // The default factories give a fresh digest and Mac per call, so concurrent signatures
        // share no state.
        val digest = hasherFactory()

        val bodyHash = digest.digest(body.toByteArray()).toHexString(HexFormat.Default)

        // Field order is part of the signature; with no extra the message still keeps an empty
        // line, e.g. "get\n/path\n<md5 hex>\n\n<date>".
        val message = listOf(
            method,
            path,
            bodyHash,
            extra,
            timestamp
        ).joinToString("\n")

        Timber.d("Signing message: ${message.replace("\n", "\\n")}")

        val signer = signerFactory()
        signer.init(SecretKeySpec(apiSettings.apiKey.toByteArray(), "HmacSHA256"))

        val signature = signer.doFinal(message.toByteArray())
        return base64.encode(signature, 10)
    }
}
