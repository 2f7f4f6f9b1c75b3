/*
 * Identifies vendor Android builds from system properties, Build brand and manufacturer strings,
 * and package manager features, and reports their version strings. Detection reads properties
 * through a getprop shell call. Version lookups call the hidden SystemProperties class by
 * reflection and fall back to "Not detected" on any exception. isCustomRom combines the vendor
 * checks in short-circuit order, so later checks run only when earlier ones fail.
 */
package app.util

import android.content.Context
import android.os.Build
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import timber.log.Timber

class RomDetector {
    companion object Detector {
        /**
         * Runs getprop and returns only the first output line; no output line or an IOException
         * yields null, which callers treat like an empty value.
         */
        private fun getSystemProperty(property: String): String? {
            var reader: BufferedReader? = null;
            return try {
                val process = Runtime.getRuntime().exec("getprop $property");
                reader = BufferedReader(InputStreamReader(process.inputStream), 1024);
                val line = reader.readLine();
                reader.close();
                line;
            } catch (e: IOException) {
                null;
            } finally {
                try {
                    reader?.close();
                } catch (e: IOException) {
                    Timber.e(e);
                }
            }
        }

        fun isEmui(): Boolean {
            return !getSystemProperty("ro.build.version.emui").isNullOrEmpty();
        }

        fun getEmuiVersion(): String {
            var emuiVer = "Not detected";
            try {
                val clazz: Class<*> = Class.forName("android.os.SystemProperties");
                val get: Method = clazz.getMethod("get", String::class.java);
                emuiVer = (get.invoke(clazz, "ro.build.version.emui") as String);
                // The prefix is 10 characters long, so "EmotionUI_X" becomes "X"; other values are
                // returned unchanged.
                if (emuiVer.startsWith("EmotionUI_")) emuiVer = emuiVer.substring(10, emuiVer.length);
            } catch (_: Exception) {
            }
            return emuiVer;
        }

        fun isMiui(): Boolean {
            return !getSystemProperty("ro.miui.ui.version.name").isNullOrEmpty();
        }

        fun getMiuiVersion(): String {
            var miuiVer = "Not detected";
            try {
                val clazz: Class<*> = Class.forName("android.os.SystemProperties");
                val get: Method = clazz.getMethod("get", String::class.java);
                // Joins the version code and name with a space; if either lookup returns null the
                // cast throws and the default string is kept.
                miuiVer = get.invoke(clazz, "ro.miui.ui.version.code") as String + " " + get.invoke(clazz, "ro.miui.ui.version.name") as String;
            } catch (_: Exception) {
            }
            return miuiVer;
        }

        fun getSemVersion(): String {
            var semVer = "Not detected";
            try {
                val clazz = Build.VERSION::class.java;
                val field = clazz.getDeclaredField("SEM_PLATFORM_INT");
                // The platform int is offset by 90000 and packs major and minor version
                val version = field.getInt(null) - 90000;
                // Example: a platform int of 100500 gives 10500, so major 10500 / 10000 = 1 and
                // minor (10500 % 10000) / 100 = 5, yielding "1.5"; values below the offset keep
                // the default.
                if (version >= 0) semVer = "${version / 10000}.${(version % 10000) / 100}";
            } catch (_: Exception) {
            }
            return semVer;
        }

        fun isOppo(): Boolean {
            return Build.BRAND.lowercase().contains("oppo");
        }

        fun isSamsung(context: Context): Boolean {
            // Either the full or the lite feature flag counts as Samsung.
            return context.packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile") ||
                    context.packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite");
        }

        fun isOnePlus(): Boolean {
            return Build.MANUFACTURER.lowercase().contains("oneplus");
        }

        fun isVivo(): Boolean {
            return Build.BRAND.lowercase().contains("vivo");
        }

        /** A vendor ROM (EMUI, MIUI, Oppo, Vivo, OnePlus), where step sensor counting is not relied on. */
        fun isCustomRom(): Boolean {
            return isEmui() || isMiui() || isOppo() || isVivo() || isOnePlus();
        }
    }
}
