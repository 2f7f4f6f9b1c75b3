/*
 * Binds a settings row with metric and imperial buttons. bind sets the highlight and the
 * remembered unit. A click records the clicked view's context and routes through setMetric, which
 * saves the choice on the stored local user. setMetric then either notifies whichever listener the
 * constructor set or, with none, flips the button highlights itself.
 */
package app.settings.ui;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.account.LocalUser;
import com.melvetor.stepsapp.settings.SettingsListManager;
import com.melvetor.stepsapp.util.OnMeasurmentsChangeListener;
import com.melvetor.stepsapp.util.OnSettingsChangeListener;

import com.melvetor.stepsapp.account.LocalUserStore;

public class UnitToggleHolder extends SettingViewHolder {

  private Button metricButton;
  private Button imperialButton;
  private boolean metric;
  private Context context;

  public UnitToggleHolder(
      View itemView,
      OnSettingsChangeListener listener,
      int color,
      ContextThemeWrapper highlightTheme) {
    super(itemView, listener, color, highlightTheme);
    // Each constructor stores only its own listener type, so setMetric notifies at most one of the
    // two.
    this.settingsListener = listener;
    bindViews(itemView);
  }

  public UnitToggleHolder(
      View itemView,
      OnMeasurmentsChangeListener listener,
      int color,
      ContextThemeWrapper highlightTheme) {
    super(itemView, listener, color, highlightTheme);
    this.measurementsListener = listener;
    bindViews(itemView);
  }

  private void bindViews(View view) {
    metricButton = view.findViewById(R.id.settings_btn_metric);
    imperialButton = view.findViewById(R.id.settings_btn_imperial);
    metricButton.setOnClickListener(this);
    imperialButton.setOnClickListener(this);
  }

  private void setMetric(boolean metric) {
    // Clicking the already selected unit returns here without saving or notifying.
    if (this.metric == metric) {
      return;
    }
    // The context is only known once a button has been clicked
    if (context != null) {
      LocalUser user = LocalUserStore.get(context);
      user.metric = metric;
      LocalUserStore.save(context, user);
    }

    // When a listener exists, the highlights are not changed here; that is left to the listener.
    if (settingsListener != null) {
      settingsListener.onUnitsChanged(metric);
    } else if (measurementsListener != null){
      measurementsListener.onUnitsChanged(metric);
    } else {
      if (metric) {
        SettingsListManager.setSelected(metricButton, true);
        SettingsListManager.setSelected(imperialButton, false);
      } else {
        SettingsListManager.setSelected(metricButton, false);
        SettingsListManager.setSelected(imperialButton, true);
      }
    }

  }

  public void bind(int iconResId, String headerText, boolean metric) {
    super.bind(iconResId, headerText, null, false, true);
    SettingsListManager.setSelected(metricButton, metric);
    SettingsListManager.setSelected(imperialButton, !metric);
    // This baseline is what setMetric compares against on the next click.
    this.metric = metric;
  }

  @Override
  public void onClick(View v) {
    context = v.getContext();
    // Any view other than the metric button, such as the imperial one, selects imperial.
    setMetric(v.getId() == R.id.settings_btn_metric);
  }
}
