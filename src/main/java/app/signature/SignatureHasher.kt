/*
 * Produces a colon-joined list of Base64 SHA-1 hashes of the running app's signing certificates,
 * read from PackageManager with GET_SIGNATURES. A failed package lookup or a missing SHA-1
 * provider gives an empty string, the same result as having no signatures.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHasher {
    @JvmStatic
    fun getSignatureHash(ctx: Context): String {
        try {
            val packageInfo = ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures: Array<Signature> = packageInfo.signatures

            val colonDelimitedSigHashes = StringBuilder()
            MessageDigest.getInstance("SHA1").let { sha1 ->
                for (signature in signatures) {
                    sha1.update(signature.toByteArray())

                    // digest() resets sha1, so each signature is hashed on its own. Base64.DEFAULT
                    // ends each encoding with a newline, which stays before the colon.
                    colonDelimitedSigHashes
                        .append(Base64.encodeToString(sha1.digest(), Base64.DEFAULT))
                        .append(":")
                }
            }
            // If there is at least one element, remove that weird last colon
            // that we don't want
            if (colonDelimitedSigHashes.isNotEmpty()) {
                // With two signatures the builder holds "h1:h2:", and this trims it to "h1:h2".
                colonDelimitedSigHashes.setLength(colonDelimitedSigHashes.length - 1)
            }

            // Return colon delimited signature hashes formatted in a string
            return colonDelimitedSigHashes.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }
    }
}
