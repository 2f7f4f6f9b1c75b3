/*
 * Reports whether activity recognition may be used, treating it as granted below Android 10, where
 * it is not a runtime permission.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

private val needsPermissionCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

fun isActivityRecognitionGranted(context: Context): Boolean {
    return !needsPermissionCheck || ContextCompat.checkSelfPermission(
        context, Manifest.permission.ACTIVITY_RECOGNITION
    ) == PackageManager.PERMISSION_GRANTED
}
