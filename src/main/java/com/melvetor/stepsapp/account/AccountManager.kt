/*
 * Keeps the app's account state for the challenges backend and syncs it with the server each time
 * the observed lifecycle resumes. The access token, install id and push token each sit in a field
 * that is loaded from PreferenceKeys.appPrefs() whenever it is null and written back on every set.
 * syncAccount either checks an existing token through verifyToken or, when there is no token or
 * force is set, calls login or register with the install id, push token and device data.
 * Successful results go through applyLoginResult and then fetchUser, whose currentUser setter also
 * updates pushEnabled. Network calls run on Dispatchers.IO in the given scope and are skipped
 * while challengesManager reports it is unavailable.
 */
package com.melvetor.stepsapp.account

import android.content.Context
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.messaging.FirebaseMessaging
import com.melvetor.shared.accounts.AccountApi
import com.melvetor.shared.api.AuthenticationException
import com.melvetor.stepsapp.StepsApp
import config.ApiConfig
import app.account.AccountApiFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.AppInstall
import model.User
import api.signing.ApiException
import api.signing.ApiResult
import app.prefs.PreferenceKeys
import timber.log.Timber
import app.util.AppInfo
import app.util.AppVersionProviderImpl

/**
 * Callers can pass the scope and API directly here; only onResume does any work among the
 * lifecycle callbacks.
 */
class AccountManager(context: Context, private val coroutineScope: CoroutineScope, private val accountApi: AccountApi) :
    DefaultLifecycleObserver {

    /**
     * Only the application context is kept, so an Activity passed in is not held by the manager.
     */
    private val context = context.applicationContext

    private var loginResult: AppInstall? = null

    var pushEnabled: Boolean? = null
        get() {
            // The preference is read only if the key exists, so pushEnabled stays null until the
            // user has given an answer.
            if (field == null) {
                val prefsKeys = PreferenceKeys.appPrefs()
                if (prefsKeys.hasTosAgreed(context)) {
                    field = PreferenceKeys.appPrefs().getTosAgreed(context, false)
                }
            }
            return field
        }
        set(value) {
            field = value
            // A null is stored as false, and because the field is then null, the next read reloads
            // the preference and returns false.
            PreferenceKeys.appPrefs().setTosAgreed(context, value ?: false)
        }

    var currentUser: User? = null
        set(value) {
            field = value
            value?.let {
                // Every non-null user overwrites the stored answer with its tosAgreed, while
                // setting null leaves the stored answer as it is.
                pushEnabled = it.tosAgreed
            }
        }

    /**
     * The terms answer is kept under the TosAgreed preference, the one that pushEnabled reads and writes.
     */
    val isTermsAccepted: Boolean? get() = pushEnabled

    fun hasAcceptedTerms(): Boolean? = isTermsAccepted

    /**
     * The first call may read preferences through the accessToken getter, and an empty token
     * counts as logged out.
     */
    fun isLoggedIn(): Boolean = !accessToken.isNullOrEmpty()

    var accessToken: String? = null
        get() {
            // The field is reloaded whenever it is null, so after setting null each read tries
            // preferences again; the same holds for installationId and pushToken.
            if (field == null) {
                field = PreferenceKeys.appPrefs().getToken(context, null)
            }
            return field
        }
        set(value) {
            field = value
            PreferenceKeys.appPrefs().setToken(context, value)
        }

    var installationId: String? = null
        get() {
            if (field == null) {
                field = PreferenceKeys.appPrefs().getInstallId(context, null)
            }
            return field
        }
        set(value) {
            field = value
            PreferenceKeys.appPrefs().setInstallId(context, value)
        }

    var pushToken: String? = null
        get() {
            if (field == null) {
                field = PreferenceKeys.appPrefs().getPushToken(context, null)
            }
            return field
        }
        set(value) {
            field = value
            PreferenceKeys.appPrefs().setPushToken(context, value)
        }

    /** The user's id on the challenges backend, null until the user was loaded. */
    fun getChallengesId(): String? = currentUser?.id

    /**
     * Coroutines started from this constructor run in GlobalScope, so they are not cancelled with
     * any screen or lifecycle.
     */
    constructor(context: Context) : this(
        context,
        GlobalScope,
        AccountApiFactory.createAccountApi(
            context = context,
            appVersionProvider = AppVersionProviderImpl(),
            userTokenProvider = ApiConfig(),
        ),
    )

    /**
     * A null installation only clears loginResult and keeps the stored credentials. A non-null one
     * overwrites and persists both the token and the install id, even when either of them is null.
     */
    fun applyLoginResult(installation: AppInstall?) {
        loginResult = installation
        installation?.let {
            accessToken = it.token
            installationId = it.installId
        }
    }

    private fun verifyToken() {
        if (!StepsApp.getInstance().challengesManager.isAvailable()) {
            return
        }

        accessToken?.let {
            coroutineScope.launch(Dispatchers.IO) {
                when (val res = accountApi.fetchToken(it)) {
                    is ApiResult.Success -> {
                        val token = res.value
                        // A success without a token keeps the old token, and the user is still
                        // fetched.
                        if (token != null) {
                            accessToken = token
                        }
                        fetchUser()
                    }

                    is ApiResult.Failure -> {
                        // An authentication failure, or an ApiException with status 400 or 401,
                        // drops the token and calls syncAccount(false). With accessToken now null,
                        // that call takes the login or register branch instead of coming back
                        // here. Any other failure is ignored, and the token is kept.
                        when (val error = res.error) {
                            is AuthenticationException -> {
                                accessToken = null
                                syncAccount(force = false)
                            }
                            is ApiException -> {
                                if (error.statusCode == 400 || error.statusCode == 401) {
                                    accessToken = null
                                    syncAccount(false)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Loads the latest user state from the server (pull to refresh in the challenge list). */
    fun refreshUser() = fetchUser()

    private fun fetchUser() {
        // fetchUser needs a stored token, because the API call relies on it being present.
        if (!StepsApp.getInstance().challengesManager.isAvailable() ||
            accessToken == null
        ) {
            return
        }

        coroutineScope.launch(Dispatchers.IO) {
            when (val res = accountApi.getUser()) {
                is ApiResult.Success -> {
                    val user = res.value
                    // A success without a user leaves the previous currentUser unchanged.
                    if (user != null) {
                        currentUser = user
                    }
                }

                is ApiResult.Failure -> {
                    Timber.d("Error on loading latest user state!")
                    Timber.e(res.error)
                }
            }
        }
    }

    fun syncAccount(force: Boolean = false) {
        if (!StepsApp.getInstance().challengesManager.isAvailable()) {
            return
        }

        // With force false and a stored token, the call only verifies the token. With no token, or
        // with force true, it builds a login or register request.
        if (!force && accessToken != null) {
            verifyToken()
        } else {
            // Capture current values for the coroutine
            val token = accessToken
            val installId = installationId
            val pushTok = pushToken

            val appVersion = AppInfo.versionName
            val deviceModel = Build.MANUFACTURER
            val osVersion = Build.VERSION.RELEASE

            if (!force && pushTok == null) {
                // Fetch a push token first, then sync again with force
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            pushToken = task.result
                        }
                        // This runs even when the task failed, so the sync goes ahead with
                        // pushToken still null. Passing force true skips the token fetch the
                        // second time, so the method cannot fetch again in a loop.
                        syncAccount(true)
                    }
            } else {
                coroutineScope.launch(Dispatchers.IO) {
                    // The branch is chosen from the values captured above: login when the install
                    // id or the token is missing, and register otherwise.
                    val result = if (installId == null || token == null) {
                        accountApi.login(
                            installId,
                            pushTok,
                            appVersion,
                            deviceModel,
                            osVersion,
                        )
                    } else {
                        accountApi.register(
                            installId,
                            pushTok,
                            appVersion,
                            deviceModel,
                            osVersion,
                        )
                    }

                    when (result) {
                        is ApiResult.Success -> {
                            val install = result.value
                            if (install != null) {
                                applyLoginResult(install)
                            }
                            // fetchUser runs even when the result carries no installation, and it
                            // returns early if no token is stored.
                            fetchUser()
                        }

                        is ApiResult.Failure -> {
                            Timber.d("Error on login or register!")
                            Timber.e(result.error)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Each resume starts a sync, and with a stored token this amounts only to a token check.
        syncAccount(force = false)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
}
