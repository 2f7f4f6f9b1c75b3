// Stand-in for Play services fitness (com.google.android.gms.fitness, not served by Maven Central): the entry
// points, the history and config clients and the sign-in options. There is no Fit store behind it: without a
// signed-in Google account every call fails with SIGN_IN_REQUIRED, as the Fit API does; with one, history
// reads complete with no data and disabling succeeds.
package com.google.android.gms.fitness

import android.content.Context
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Fitness {
    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount) = HistoryClient(context)

    @JvmStatic
    fun getConfigClient(context: Context, account: GoogleSignInAccount) = ConfigClient(context)

    internal fun <T> call(context: Context, result: () -> T): Task<T> =
        if (GoogleSignIn.getLastSignedInAccount(context) == null)
            Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))
        else Tasks.forResult(result())
}

class HistoryClient internal constructor(private val context: Context) {
    fun readData(request: DataReadRequest): Task<DataReadResponse> =
        Fitness.call(context) { DataReadResponse(Status.RESULT_SUCCESS, emptyList()) }
}

class ConfigClient internal constructor(private val context: Context) {
    fun disableFit(): Task<Void?> = Fitness.call(context) { null }
}

/** The data types an app asks to read or write; its scopes are what the signed-in account must grant. */
class FitnessOptions private constructor(private val scopes: List<Scope>) : GoogleSignInOptionsExtension {
    override fun getExtensionType() = GoogleSignInOptionsExtension.FITNESS
    override fun toBundle() = Bundle()
    override fun getImpliedScopes() = scopes

    class Builder internal constructor() {
        private val scopes = LinkedHashSet<Scope>()
        fun addDataType(type: DataType, access: Int) = apply {
            scopes.add(Scope(type.name + if (access == ACCESS_WRITE) ".write" else ".read"))
        }
        fun build() = FitnessOptions(scopes.toList())
    }

    companion object {
        const val ACCESS_READ = 0
        const val ACCESS_WRITE = 1
        @JvmStatic
        fun builder() = Builder()
    }
}
