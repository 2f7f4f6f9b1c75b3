/*
 * Builds and posts the app's notifications: an ongoing pedometer notification whose custom views
 * are filled from StepCache, a battery notification, and a Google Fit import notification whose
 * look follows a FitState. Each NotificationSpec ties a notification id to a channel and a group,
 * so posting and cancelling by spec always hit the same slot. Pedometer refreshes run on the main
 * looper through one shared Runnable. requestUpdate throttles those refreshes by rescheduling that
 * Runnable against lastJobTime, which the Runnable writes each time it runs. The battery and Fit
 * paths call createChannel before posting, because channels must exist on API 26 and later.
 */
package notification

import analytics2.StepCache
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.StringRes
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.util.PendingIntentFlags
import app.util.ProgressRemoteViews
import com.my.hi.steps.R
import com.melvetor.stepsapp.StepsApp
import com.melvetor.stepsapp.steps.MainActivity

object PedometerNotifications {

  sealed class NotificationGroup(val groupId: String) {
    object PedometerGroup : NotificationGroup("pedometer_group")
    object GeneralGroup : NotificationGroup("general_group")
  }

  sealed class ChannelType(val channelId: String, @StringRes val nameResId: Int) {
    object PedometerChannel : ChannelType("pedometer", R.string.pedometer)
    object GeneralChannel : ChannelType("general", R.string.general)
  }

  /**
   * The id is what notify and cancel use, so posting again with the same spec replaces the
   * notification already shown rather than adding a second one; the three ids here are distinct.
   */
  sealed class NotificationSpec(
    val id: Int,
    val channelType: ChannelType,
    val group: NotificationGroup
  ) {
    object ServiceSpec : NotificationSpec(666, ChannelType.PedometerChannel, NotificationGroup.PedometerGroup)
    object BatterySpec : NotificationSpec(777, ChannelType.GeneralChannel, NotificationGroup.GeneralGroup)
    object GoogleFitSpec: NotificationSpec(888, ChannelType.GeneralChannel, NotificationGroup.GeneralGroup)
  }

  private fun cancelNotification(context: Context, spec: NotificationSpec) {
    NotificationManagerCompat.from(context).cancel(spec.id)
  }

  /**
   * Notification channels do not exist below API 26, hence the early return. With silent set, the
   * channel gets no vibration, no lights and no sound. Android keeps the sound and vibration
   * settings of a channel id that already exists, so silent only matters the first time a given
   * channel is created.
   */
  fun createChannel(context: Context, channelType: ChannelType, silent: Boolean = false) {
    if (Build.VERSION.SDK_INT < 26) {
      return
    }
    val channelBuilder = NotificationChannelCompat.Builder(channelType.channelId,
        NotificationManagerCompat.IMPORTANCE_DEFAULT).apply {
      setName(context.getString(channelType.nameResId))
      setShowBadge(false)
      setVibrationEnabled(!silent)
      setLightsEnabled(!silent)
      if (silent) setSound(null, null)
    }
    NotificationManagerCompat.from(context).createNotificationChannel(channelBuilder.build())
  }

  /**
   * White text in night mode, light gray otherwise; both custom layouts and the small progress
   * bitmap use this colour, so their text and progress ring match.
   */
  private fun getTextColor(context: Context): Int {
    return if (isNightMode(context)) ContextCompat.getColor(context, R.color.ST_white
    ) else ContextCompat.getColor(context, R.color.ST_lightGray)
  }

  /**
   * Holds the settings shared by every FitState; updateGoogleFitNotification then sets ongoing,
   * text, progress or icon per state before building.
   */
  private fun buildGoogleFitNotification(context: Context): NotificationCompat.Builder {
    val spec = NotificationSpec.GoogleFitSpec

    return NotificationCompat.Builder(context, spec.channelType.channelId).apply {
      setDefaults(Notification.DEFAULT_ALL)
      priority = NotificationCompat.PRIORITY_LOW
      setSmallIcon(R.drawable.ic_notification_import)
      setStyle(NotificationCompat.BigTextStyle())
      setGroup(spec.group.groupId)
      setContentTitle(context.getString(R.string.google_fit_import_from))
    }
  }

  /**
   * The expanded layout shows steps plus calories, distance and duration, each as a value and a
   * unit. Below API 24 the progress image is hidden, because on those versions buildSmallIcon
   * supplies the progress ring as the large icon instead.
   */
  private fun buildLargeWidgetViews(context: Context): RemoteViews {
    val textColor = getTextColor(context)

    val remoteViews = RemoteViews(context.packageName, R.layout.notification_big).apply {
      ProgressRemoteViews.utils.setTextAndColor(this, R.id.nStepsTxt, textColor,
          StepCache.getFormattedSteps())

      StepCache.getFormattedCalories(context).also {
        ProgressRemoteViews.utils.setValueWithUnit(this, R.id.nCaloriesIcon, R.id.nCaloriesValueTxt,
            R.id.nCaloriesUnitTxt, textColor, it.value, it.unit)
      }

      StepCache.getFormattedDistance(context).also {
        ProgressRemoteViews.utils.setValueWithUnit(this, R.id.nDistanceIcon, R.id.nDistanceValueTxt,
            R.id.nDistanceUnitTxt, textColor, it.value, it.unit)
      }

      StepCache.getFormattedDuration(context).also {
        ProgressRemoteViews.utils.setValueWithUnit(this, R.id.nDurationIcon, R.id.nDurationValueTxt,
            R.id.nDurationUnitTxt, textColor, it.value, it.unit)
      }

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        setViewVisibility(R.id.nWidgetIcon, View.GONE)
      } else {
        ProgressRemoteViews.utils.setProgressImage(this, R.id.nWidgetIcon, context,
            ProgressRemoteViews.ProgressSize.LARGE,
            textColor,
            if (StepCache.isMale(context)) R.drawable.ic_gender_male
            else R.drawable.ic_gender_female,
            StepCache.getGoalProgress(context),
            StepCache.isPaused(context)
        )
      }
    }
    return remoteViews
  }

  /**
   * Returns null on API 24 and later, so setLargeIcon receives null there. Below that it draws a
   * SMALL progress bitmap with the gender drawable, goal progress and paused state. Together with
   * the GONE branches in the widget builders, exactly one of the two ways of showing progress is
   * used on any API level.
   */
  private fun buildSmallIcon(context: Context): Bitmap? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) null
    else ProgressRemoteViews.utils.createProgressBitmap(context,
        ProgressRemoteViews.ProgressSize.SMALL, getTextColor(context),
        if (StepCache.isMale(context)) R.drawable.ic_gender_male else R.drawable.ic_gender_female,
        StepCache.getGoalProgress(context),
        StepCache.isPaused(context))
  }

  /**
   * The collapsed layout shows only the step count and the progress image, still drawn at LARGE
   * size like the expanded layout.
   */
  private fun buildSmallWidgetViews(context: Context): RemoteViews {
    val textColor = getTextColor(context)

    val remoteViews = RemoteViews(context.packageName, R.layout.notification).apply {
      ProgressRemoteViews.utils.setTextAndColor(this, R.id.nStepsTxt, textColor,
          StepCache.getFormattedSteps())

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        setViewVisibility(R.id.nWidgetIcon, View.GONE)
      } else {
        ProgressRemoteViews.utils.setProgressImage(this, R.id.nWidgetIcon, context,
            ProgressRemoteViews.ProgressSize.LARGE,
            textColor,
            if (StepCache.isMale(context)) R.drawable.ic_gender_male
            else R.drawable.ic_gender_female,
            StepCache.getGoalProgress(context),
            StepCache.isPaused(context)
        )
      }
    }
    return remoteViews
  }

  /**
   * Always false through API 28, so text stays light gray there whatever the system theme. Above
   * that, infix and binds tighter than !=: night yes masks to 0x20, and 0x20 and 0x20 is nonzero,
   * so true; night no masks to 0x10, and 0x10 and 0x20 is 0, so false.
   */
  private fun isNightMode(context: Context): Boolean {
    return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      false
    } else {
      (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) and Configuration.UI_MODE_NIGHT_YES != 0
    }
  }

  /**
   * Starts at 0, so the first non-forced requestUpdate sees a huge elapsed time and posts at once.
   */
  private var lastJobTime: Long = 0L
  /**
   * Minimum spacing in milliseconds between throttled pedometer refreshes, 10 seconds.
   */
  private const val ARG_DELAY: Long = 10000
  private val jobHandler: Handler = Handler(Looper.getMainLooper())
  /**
   * Records the run time before rebuilding, then rebuilds the whole notification from the
   * application context so current StepCache values are read on every run, and posts it under the
   * ServiceSpec id to replace the ongoing one.
   */
  private val updateJob: Runnable =
      Runnable {
        this.lastJobTime = System.currentTimeMillis()
        this.postNotification(StepsApp.getInstance().applicationContext,
            NotificationSpec.ServiceSpec, this.buildPedometerNotification(
            StepsApp.getInstance().applicationContext))
      }

  private fun postNotification(context: Context, spec: NotificationSpec, notification: Notification
  ) {
    NotificationManagerCompat.from(context).notify(spec.id, notification)
  }

  /**
   * setDefaults(0) comes after setDefaults(DEFAULT_ALL) and overrides it, so the built
   * notification requests no default sound, vibration or lights. It auto-cancels when tapped.
   */
  private fun showNotification(context: Context, spec: NotificationSpec, intent: PendingIntent,
      title: String, content: String
  ) {
    val notification =
        NotificationCompat.Builder(context, spec.channelType.channelId).run {
          this.setAutoCancel(true)
          this.setDefaults(Notification.DEFAULT_ALL)
          this.setWhen(System.currentTimeMillis())
          this.setSmallIcon(R.drawable.ic_notification_main)
          this.setContentTitle(title)
          this.setContentText(content)
          this.setStyle(NotificationCompat.BigTextStyle())
          this.setDefaults(0)
          this.setContentIntent(intent)
          this.setGroup(spec.group.groupId)
          build()
        }
    postNotification(context, spec, notification)
  }

  private fun buildContentIntent(context: Context, intent: Intent): PendingIntent {
    return PendingIntent.getActivity(context, 0, intent, PendingIntentFlags.getImmutableFlags())
  }

  /**
   * Builds an ongoing, silent, service-category notification: sound, vibration and lights are all
   * cleared, and a tap opens MainActivity. updateJob calls this on every refresh, so it must stay
   * cheap enough to run from the main looper.
   */
  fun buildPedometerNotification(context: Context): Notification {
    val intent = Intent(context, MainActivity::class.java)
    val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntentFlags.getImmutableFlags())
    val spec = NotificationSpec.ServiceSpec

    val builder = NotificationCompat.Builder(context, spec.channelType.channelId).apply {
      setSmallIcon(R.drawable.ic_notification_main)
      setLargeIcon(buildSmallIcon(context))
      setOngoing(true)
      setCustomContentView(buildSmallWidgetViews(context))
      setCustomBigContentView(buildLargeWidgetViews(context))
      setStyle(NotificationCompat.DecoratedCustomViewStyle())
      setCategory(NotificationCompat.CATEGORY_SERVICE)
      setContentIntent(pendingIntent)
      setSilent(true)
      setSound(null)
      setVibrate(null)
      setLights(0, 0, 0)
      setGroup(spec.group.groupId)
    }
    return builder.build()
  }

  /**
   * Posts the refresh immediately, bypassing the throttle; the Runnable still updates lastJobTime,
   * so later requestUpdate calls are spaced from this run.
   */
  fun scheduleRefresh() {
    jobHandler.post(updateJob)
  }

  /**
   * Example: last run at t=0, non-forced request at t=4000. Elapsed 4000 is at most 10000, so any
   * pending run is removed and reposted with a 6000 ms delay, running at t=10000; repeated
   * requests in that window collapse into one run. With force, or elapsed over 10000, it posts at
   * once without removing an already queued delayed run.
   */
  fun requestUpdate(force: Boolean) {
    val currentTime = System.currentTimeMillis()
    val elapsed = currentTime - this.lastJobTime
    if (!force && elapsed <= ARG_DELAY) {
      jobHandler.removeCallbacks(updateJob)
      jobHandler.postDelayed(updateJob, ARG_DELAY - elapsed)
    } else {
      // No delay necessary
      jobHandler.post(updateJob)
    }
  }

  /**
   * Posts with an empty title and the battery string as text on the general channel, created
   * non-silent; tapping opens MainActivity.
   */
  fun showBatteryNotification(context: Context) {
    val spec = NotificationSpec.BatterySpec
    createChannel(context = context, channelType = spec.channelType)
    showNotification(context, spec,
        buildContentIntent(context, Intent(context, MainActivity::class.java)), "",
        context.getString(R.string.battery_notification))
  }


  /**
   * Only FitError carries data: the title and error text that are shown to the user.
   */
  sealed class FitState() {
    object FitRunning : FitState()
    object FitSuccess : FitState()
    object FitCancelled: FitState()
    data class FitError(
      val title: String,
      val error: String
    ): FitState()
  }

  /**
   * Every state uses the GoogleFitSpec id, so each update replaces the previous Fit notification.
   * Running is ongoing with an indeterminate bar (max 0, progress 0), success auto-cancels,
   * cancelled removes the notification, and error shows the warning icon with the caller's title
   * and text and opens MainActivity on tap.
   */
  fun updateGoogleFitNotification(context: Context, state: FitState) {
    val spec = NotificationSpec.GoogleFitSpec
    createChannel(context, spec.channelType)

    when (state) {
      is FitState.FitRunning -> {
        val notification = buildGoogleFitNotification(context).apply {
          this.setOngoing(true)
          this.setAutoCancel(false)
          this.setContentText(context.getString(R.string.google_fit_status_running))
          this.setProgress(0,0, true)
        }.build()
        postNotification(context, spec, notification)
      }
      is FitState.FitSuccess -> {
        val notification = buildGoogleFitNotification(context).apply {
          this.setOngoing(false)
          this.setAutoCancel(true)
          this.setContentText(context.getString(R.string.google_fit_status_success))
        }.build()
        postNotification(context, spec, notification)
      }
      is FitState.FitCancelled -> {
        cancelNotification(context, spec)
      }
      is FitState.FitError -> {
        val notification = buildGoogleFitNotification(context).apply {
          this.setOngoing(false)
          this.setAutoCancel(true)
          this.setSmallIcon(R.drawable.ic_notification_warning)
          this.setContentTitle(state.title)
          this.setContentText(state.error)
          this.setContentIntent(buildContentIntent(context, Intent(context, MainActivity::class.java)))
        }.build()
        postNotification(context, spec, notification)
      }
    }
  }
}
