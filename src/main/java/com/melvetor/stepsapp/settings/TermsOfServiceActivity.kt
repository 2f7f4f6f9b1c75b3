/*
 * Shows the terms-of-service screen: a switch for whether the current user accepted the terms, a
 * row that opens the terms page, and a tinted icon. Toggling the switch, directly or through its
 * container row, copies the current user with the new agreement flag. It sends that copy through
 * the account API on the IO dispatcher. On success it stores the returned user, and on failure it
 * shows a snackbar. The account API client is built lazily on the first update.
 */
package com.melvetor.stepsapp.settings

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.snackbar.Snackbar
import com.melvetor.shared.accounts.AccountApi
import com.melvetor.stepsapp.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.ViewIds
import com.melvetor.stepsapp.account.AccountManager
import app.account.AccountApiFactory
import api.signing.ApiResult
import appstate.PremiumActivity
import config.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.User
import app.util.Launcher as ActivityLauncher
import app.util.AppVersionProviderImpl
import app.util.ThemePalette
import views.RootViews
import java.util.Objects

class TermsOfServiceActivity : PremiumActivity() {
    companion object Launcher {
        
        fun start(activity: Activity?) {
            val intent = Intent(activity, TermsOfServiceActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * The client is created on the first access to accountApi, so none is built until the switch
     * changes.
     */
    private val accountApiLazy: Lazy<AccountApi> = lazy {
        AccountApiFactory.createAccountApi(
            context = this,
            appVersionProvider = AppVersionProviderImpl(),
            userTokenProvider = ApiConfig()
        )
    }
    
    private val accountApi: AccountApi
        get() {
            return accountApiLazy.value
        }
    
    private fun setTermsAccepted(isTermsAccepted: Boolean) {
        val accountManager: AccountManager = StepsApp.getInstance().accountManager
        // With no current user, the method returns without sending a request.
        val user: User = accountManager.currentUser ?: return
        
        // Only the agreement flag changes; all other fields come from the stored user.
        val updatedUser = user.copy(tosAgreed = isTermsAccepted)
        
        lifecycleScope.launch(Dispatchers.IO) {
            when (val result = accountApi.updateUser(updatedUser)) {
                is ApiResult.Success -> {
                    // If the response carries no user, the locally built copy is stored instead,
                    // so the manager ends up with the requested flag either way.
                    val responseUser = result.value ?: updatedUser
                    accountManager.currentUser = responseUser
                }
                is ApiResult.Failure -> {
                    // Falls back from the localized message to the plain message and then to the
                    // error's string form, so the snackbar always has text.
                    val errorMessage: String = result.error.localizedMessage
                        ?: result.error.message
                        ?: result.error.toString()
                    
                    // The coroutine runs on the IO dispatcher, so the snackbar is posted to the
                    // main thread; it is skipped when no root view is found.
                    runOnUiThread {
                        val rootView = RootViews.find(this@TermsOfServiceActivity)
                        if (rootView != null) {
                            Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    private fun getTintedDrawable(drawableId: Int, colorToFill: Int): Drawable? {
        var d = ContextCompat.getDrawable(this, drawableId)
        // On API 24 and above, the drawable loaded just above is replaced by a
        // VectorDrawableCompat built with wrapper's theme; older versions keep the ContextCompat
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            d = VectorDrawableCompat.create(resources, drawableId, wrapper.theme)
        }
        // SRC_ATOP keeps the drawable's shape and paints it in the given color; a null drawable is
        // returned unchanged.
        d?.setColorFilter(colorToFill, PorterDuff.Mode.SRC_ATOP)
        return d
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_service)
        findViewById<Toolbar>(ViewIds.toolbar).setTitle(R.string.terms_of_service)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // Throws here if setSupportActionBar left no action bar, before any of the calls below
        // run.
        Objects.requireNonNull(supportActionBar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val colorSet = ThemePalette.forTheme(this)
        val accentColor = colorSet.accentColor

        // ColorStateList uses the first state set that matches: disabled, then checked, then the
        // empty set, which matches anything. Example: an enabled, unchecked switch skips the first
        // two and gets grey, while an enabled, checked switch gets the accent color.
        val colorStates = arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )

        var colors = ColorStateList(colorStates, intArrayOf(accentColor, accentColor, ContextCompat.getColor(this, R.color.ST_grey)))
        findViewById<SwitchCompat>(ViewIds.termsOfServiceSwitchView).thumbDrawable.setTintList(colors)
        findViewById<SwitchCompat>(ViewIds.termsOfServiceSwitchView).trackDrawable.setTintList(colors)
        
        val accountManager = StepsApp.getInstance().accountManager
        // The switch is on only when the stored value is exactly true. It is set before the
        // listener is attached, so the initial state sends no update.
        findViewById<SwitchCompat>(ViewIds.termsOfServiceSwitchView).isChecked = accountManager.isTermsAccepted == true
        findViewById<SwitchCompat>(ViewIds.termsOfServiceSwitchView).setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean -> this.setTermsAccepted(isChecked) }
        findViewById<LinearLayout>(ViewIds.termsOfServiceContainer).setOnClickListener {
            // Flipping isChecked fires the change listener above, so tapping the container also
            // sends the update.
            findViewById<SwitchCompat>(ViewIds.termsOfServiceSwitchView).isChecked = !findViewById<SwitchCompat>(
                ViewIds.termsOfServiceSwitchView).isChecked
        }
        findViewById<LinearLayout>(ViewIds.termsOfServiceView).setOnClickListener {
            val availableIntent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://pedometer.example/terms-of-service/android?app=true"))
            ActivityLauncher.startSafely(this, availableIntent)
        }
        findViewById<AppCompatImageView>(ViewIds.termsIcon).setImageDrawable(getTintedDrawable(R.drawable.iconterms, accentColor))
    }
    
    override fun onSupportNavigateUp(): Boolean {
        // Closes the screen when the toolbar's close icon is pressed.
        finish()
        return false
    }
}
