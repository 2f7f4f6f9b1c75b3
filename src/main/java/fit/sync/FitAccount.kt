package fit.sync

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType

/** What the app reads from Google Fit: the step count deltas. */
fun fitnessOptions(): FitnessOptions = FitnessOptions.builder()
    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
    .build()

/** The account that Fit calls run under: the signed-in Google account, or the default one before sign-in. */
fun getAccount(context: Context, options: FitnessOptions): GoogleSignInAccount =
    GoogleSignIn.getAccountForExtension(context, options)

/** True when a Google account is signed in and has granted what the options ask for. */
fun hasPermissions(context: Context, options: FitnessOptions): Boolean =
    GoogleSignIn.getLastSignedInAccount(context)?.let { GoogleSignIn.hasPermissions(it, options) } ?: false
