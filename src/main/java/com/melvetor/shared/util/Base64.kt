package com.melvetor.shared.util

interface Base64 {

    companion object {
        /**
         * Constants from android.util.Base64; they are bit flags, so callers may combine several
         * with or.
         */
        val flags = listOf(
            android.util.Base64.CRLF,
            android.util.Base64.DEFAULT,
            android.util.Base64.NO_CLOSE,
            android.util.Base64.NO_PADDING,
            android.util.Base64.NO_WRAP,
            android.util.Base64.URL_SAFE
        )
    }

    /**
     * Base64 enode for byte-array with given flags
     *
     * @param input: Byte-Array to encode
     * @param flags: Optional flags to use one of: android.util.Base64.DEFAULT, android.util.Base64.NO_PADDING, android.util.Base64.NO_WRAP, android.util.Base64.CRLF, android.util.Base64.NO_CLOSE
     */
    fun encode(input: ByteArray, flags: Int): String
}
