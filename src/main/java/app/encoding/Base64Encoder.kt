package app.encoding

import com.melvetor.shared.util.Base64

/**
 * Implementation of a [Base64] encoder using [android.util.Base64].
 */
class Base64Encoder : Base64 {
    override fun encode(data: ByteArray, flags: Int): String =
            android.util.Base64.encodeToString(data, androidFlags(flags))

    private companion object AndroidFlags {

        // Keeps each flag from Base64.flags() whose bits are all set in flags and ORs their
        // Android values; unknown bits drop out, so 3 gives NO_PADDING or NO_WRAP.
        private fun androidFlags(flags: Int) =
                Base64.flags.filter { (flags and it) == it }.map(::toAndroidFlag).fold(0, Int::or)

        // each known single flag carries the same bit value in android.util.Base64
        private fun toAndroidFlag(flag: Int) = when (flag) {
            1 -> android.util.Base64.NO_PADDING
            2 -> android.util.Base64.NO_WRAP
            4 -> android.util.Base64.CRLF
            8 -> android.util.Base64.URL_SAFE
            16 -> android.util.Base64.NO_CLOSE
            else -> 0
        }
    }

}
