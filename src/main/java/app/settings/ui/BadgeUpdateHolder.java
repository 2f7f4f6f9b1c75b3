/*
 * Binds a settings row that offers an app update: it fills the header with the version name, sets
 * badge and store icons, and on tap logs a usage event and then opens the app's store page. The
 * click path derives the listing package from the running package name and hands a market intent
 * to the launcher, with a web store intent as the fallback action.
 */
package app.settings.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.hi.steps.R;

import app.util.ActivityLauncherKt;
import app.util.UsageTracker;
import app.util.StoreIntentsKt;
import kotlin.Unit;

import java.util.HashMap;
import java.util.Map;

public class BadgeUpdateHolder extends RecyclerView.ViewHolder {

  public BadgeUpdateHolder(View itemView) {
    super(itemView);
  }

  public void bind(final String versionName) {
    TextView header = itemView.findViewById(R.id.setting_header);
    // The string resource is used as a format pattern, so versionName fills its placeholder.
    header.setText(
        String.format(itemView.getContext().getString(R.string.update_stepsapp), versionName));
    ImageView alertBadge = itemView.findViewById(R.id.alert_badge);
    // Both image views are optional in the layout; a missing one is skipped rather than
    // dereferenced.
    if (alertBadge != null) alertBadge.setImageResource(R.drawable.ic_notificationbadge_1);
    ImageView background = itemView.findViewById(R.id.setting_icon_bg);
    if (background != null) background.setImageResource(R.drawable.ic_iconplaystore);

    itemView.setOnClickListener(v -> onBadgeClicked(v));
  }

  private static void onBadgeClicked(View view) {
    final Context context = view.getContext();

    UsageTracker.ContentType contentType = UsageTracker.ContentType.SETTINGS_SCREEN_FLOW;
    Map<String, String> params = new HashMap<>();
    params.put(contentType.getTitle(), "Badge Update");
    UsageTracker.logViewItem("Badge Update",
        contentType,
        UsageTracker.Category.ENGAGEMENT,
        params);

    String appPackageName = context.getPackageName();

    // Debug builds carry a suffix that the store listing does not have
    if (appPackageName.contains(".debug")) {
      // replace strips every occurrence, so a package named a.b.debug becomes a.b.
      appPackageName = appPackageName.replace(".debug", "");
    }

    // The lambda needs an effectively final copy because appPackageName is reassigned above.
    final String finalAppPackageName = appPackageName;
    ActivityLauncherKt.startSafelyOr(
        context,
        StoreIntentsKt.marketIntent(appPackageName),
        () -> launchStore(context, finalAppPackageName));
  }

  private static Unit launchStore(Context context, String finalAppPackageName) {
    ActivityLauncherKt.startSafely(context, StoreIntentsKt.webStoreIntent(finalAppPackageName));
    return null;
  }


}
