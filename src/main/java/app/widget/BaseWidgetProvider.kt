package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import analytics2.StepCache
import app.util.PendingIntentFlags
import com.my.hi.steps.R
import com.melvetor.stepsapp.steps.MainActivity
import kotlin.jvm.JvmStatic

/**
 * Base class for shared widget functions.
 */
open class BaseWidgetProvider : AppWidgetProvider() {

    /**
     * Returns the resource ID for the background.
     *
     * @param context
     * The application context.
     *
     * @return The [Int] representing the resource ID.
     */
    fun getBackgroundRes(context: Context) = if (ChartDataSource.isLightTheme(context)) {
        // The light theme pairs this white background with the light gray text from getTextColor.
        R.drawable.background_widget_white
    } else {
        R.drawable.background_widget
    }

    /**
     * Returns the gender icon resource ID.
     *
     * @param context
     * The application context.
     *
     * @return The [Int] representing the resource ID.
     */
    fun getGenderIcon(context: Context) = if (StepCache.isMale(context)) {
        R.drawable.ic_gender_male
    } else {
        R.drawable.ic_gender_female
    }

    /**
     * Returns the text color for the given context.
     *
     * @param context
     * The application context.
     *
     * @return The [Int] representing the resolved color value.
     */
    fun getTextColor(context: Context) = if (ChartDataSource.isLightTheme(context)) {
        // Light gray text stays readable on the white background used in the light theme.
        ContextCompat.getColor(context, R.color.ST_lightGray)
    } else {
        ContextCompat.getColor(context, R.color.ST_white)
    }

    /**
     * Returns the launch intent for the main activity.
     *
     * @param context
     * The application context.
     *
     * @return The [PendingIntent] representing the launch intent.
     */
    fun getLaunchIntent(context: Context) = PendingIntent.getActivity(
        context,
        0,
        Intent(context, MainActivity::class.java),
        PendingIntentFlags.getImmutableFlags()
    )

    /** The name the providers use for the launch intent. */
    fun getClickIntent(context: Context) = getLaunchIntent(context)

    /**
     * Utility for widget updates.
     */
    companion object WidgetUpdater {

        /**
         * Sends an update broadcast to all widgets of the given provider class.
         *
         * @param context
         * The application context.
         *
         * @param clazz
         * The widget provider class.
         */
        @JvmStatic
        fun sendUpdate(context: Context, clazz: Class<*>) {
            // Targeting clazz explicitly means only that provider receives the broadcast, not
            // every widget provider in the app.
            val cn = ComponentName(context, clazz)
            val mgr = AppWidgetManager.getInstance(context)
            // If no widget of this class is placed, this is an empty array and the broadcast still
            // goes out with no IDs.
            val appWidgetIds = mgr.getAppWidgetIds(cn)
            val update = Intent(
                context, clazz
            )
            update.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            // The provider's onUpdate receives these IDs, so every placed instance is redrawn, not
            // just one.
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
            context.sendBroadcast(update)
        }
    }
}
