/*
 * Binds a settings row that lets the user pick a white or black widget style, showing a check
 * image for the current choice. Construction wires both buttons to updateSelection, which stores
 * the choice in the week stats preference store and asks the chart data source to refresh. bind
 * later reads that same preference back to set which check is visible. The tint color and theme
 * given at construction are used only to draw the row icon.
 */
package app.settings.ui;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.hi.steps.R;

import app.widget.ChartDataSource;
import app.prefs.PreferenceKeys;

public class ColorChoiceHolder extends RecyclerView.ViewHolder {

  private ImageView icon;
  private TextView header;
  private int color;
  private ContextThemeWrapper theme;

  private ImageView whiteSelected;
  private ImageView blackSelected;

  public ColorChoiceHolder(View itemView, int color, ContextThemeWrapper theme) {
    super(itemView);
    this.color = color;
    this.theme = theme;

    bindViews(itemView);
  }

  private void bindViews(View itemView) {
    icon = itemView.findViewById(R.id.setting_icon);
    header = itemView.findViewById(R.id.setting_header);

    View whiteButton = itemView.findViewById(R.id.btnCWhite);
    View blackButton = itemView.findViewById(R.id.btnCBlack);

    whiteSelected = itemView.findViewById(R.id.btnCWhiteSelected);
    blackSelected = itemView.findViewById(R.id.btnCBlackSelected);

    whiteButton.setOnClickListener(this::onWhiteClicked);
    blackButton.setOnClickListener(this::onBlackClicked);
  }

  private void onWhiteClicked(View v) {
    updateSelection(0);
  }

  private void onBlackClicked(View v) {
    updateSelection(1);
  }

  public void bind(int iconResId, String headerText) {
    header.setText(headerText);

    applyIcon(iconResId);

    // With no stored value the default false applies, so black shows as selected.
    if (PreferenceKeys.weekStatsStore().isWidgetWhite(header.getContext(), false)) {
      whiteSelected.setVisibility(View.VISIBLE);
      blackSelected.setVisibility(View.INVISIBLE);
    } else {
      whiteSelected.setVisibility(View.INVISIBLE);
      blackSelected.setVisibility(View.VISIBLE);
    }
  }

  private void applyIcon(int iconResId) {
    final TypedValue tv = new TypedValue();
    // Passing true resolves references, so the TypedValue describes the final resource rather than
    // an alias to it.
    icon.getResources().getValue(iconResId, tv, true);

    // Bitmap icons are tinted directly; vector icons are inflated with the theme
    if (tv.toString().contains(".png")) {
      icon.setColorFilter(color);
      icon.setImageResource(iconResId);
    } else {
      Drawable d = ResourcesCompat.getDrawable(icon.getResources(), iconResId, theme.getTheme());
      icon.setImageDrawable(d);

      // Among the themed vector icons, only the notifications icon is also tinted.
      if (iconResId == R.drawable.ic_iconnotifications) {
        icon.setColorFilter(color);
      }
    }
  }

  // 0 selects white, 1 selects black
  private void updateSelection(int pos) {
    // Both checks are hidden first, so any pos other than 0 or 1 leaves neither visible and stores
    // black.
    whiteSelected.setVisibility(View.GONE);
    blackSelected.setVisibility(View.GONE);

    boolean isWhite;
    switch (pos) {
      case 0:
        whiteSelected.setVisibility(View.VISIBLE);
        isWhite = true;
        break;
      case 1:
        blackSelected.setVisibility(View.VISIBLE);
        isWhite = false;
        break;
      default:
        isWhite = false;
        break;
    }
    PreferenceKeys.weekStatsStore().setWidgetWhite(whiteSelected.getContext(), isWhite);
    ChartDataSource.INSTANCE.requestRefresh();
  }
}
