/*
 * Binds the three StatView children of a layout that is inflated straight into a caller-supplied
 * parent, which then serves as the root. inflate requires a non-null parent, adds the layout's
 * content to it and calls bind on it. bind resolves the calories, distance and duration stat views
 * in that order, or throws naming the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.view.StatView;

public final class GoalsViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final StatView caloriesStatView;

  @NonNull
  public final StatView distanceStatView;

  @NonNull
  public final StatView durationStatView;

  private GoalsViewBinding(@NonNull View rootView, @NonNull StatView caloriesStatView,
      @NonNull StatView distanceStatView, @NonNull StatView durationStatView) {
    this.rootView = rootView;
    this.caloriesStatView = caloriesStatView;
    this.distanceStatView = distanceStatView;
    this.durationStatView = durationStatView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GoalsViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent fails here with the message "parent"
    // instead of later inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.layout_goals_view, parent);
    // bind gets parent and not a returned view, because the content now lives as children of
    // parent.
    return bind(parent);
  }

  @NonNull
  public static GoalsViewBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that is missing.
    int id;
    missingId: {
      // The ids carry a goal_view_ prefix that the field names drop, so the layout entries must be
      // searched for by id, not by field name.
      id = R.id.goal_view_calories_stat_view;
      StatView caloriesStatView = ViewBindings.findChildViewById(rootView, id);
      if (caloriesStatView == null) {
        break missingId;
      }

      id = R.id.goal_view_distance_stat_view;
      StatView distanceStatView = ViewBindings.findChildViewById(rootView, id);
      if (distanceStatView == null) {
        break missingId;
      }

      id = R.id.goal_view_duration_stat_view;
      StatView durationStatView = ViewBindings.findChildViewById(rootView, id);
      if (durationStatView == null) {
        break missingId;
      }

      return new GoalsViewBinding(rootView, caloriesStatView, distanceStatView, durationStatView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
