/*
 * Rewrites a deep link into a canonical https form in three ordered string steps, each applied
 * only when its pattern is found, and parses the result back into a Uri.
 */
package app.util

import android.net.Uri

class UriNormalizer {
    companion object {
        fun normalize(uri: Uri): Uri {
            return Uri.parse(
                uri.toString().let {
                    if (!it.contains("/?")) {
                        it.replaceFirst("?", "/?");
                    } else {
                        it
                    }
                }.let {
                    if (it.contains("stepsapp://")) {
                        it.replace("stepsapp://", "https://");
                    } else {
                        it
                    }
                }.let {
                    if (it.contains("https://stg.")) {
                        it.replace("https://stg.", "https://");
                    } else {
                        it
                    }
                }
            )
        }
    }
}
