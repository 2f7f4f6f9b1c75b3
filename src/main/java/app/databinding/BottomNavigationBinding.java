/*
 * Gives typed access to the five views of the fragment_bottom_navigation layout, whose root must
 * be a RelativeLayout. inflate creates the layout and passes its root to bind. bind resolves the
 * children in a fixed order and either returns a binding with every field non-null or throws,
 * naming the first id it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.my.hi.steps.R;

public final class BottomNavigationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout menuStepsContainer;

  @NonNull
  public final AppCompatImageView menuStepsIcon;

  @NonNull
  public final AppCompatImageView menuStepsIconBg;

  @NonNull
  public final View separator;

  private BottomNavigationBinding(@NonNull RelativeLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull FrameLayout menuStepsContainer, @NonNull AppCompatImageView menuStepsIcon,
      @NonNull AppCompatImageView menuStepsIconBg, @NonNull View separator) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.menuStepsContainer = menuStepsContainer;
    this.menuStepsIcon = menuStepsIcon;
    this.menuStepsIconBg = menuStepsIconBg;
    this.separator = separator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it still supplies layout params during inflation, but attachment is
    // done by addView, so bind always receives the inflated root. attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_bottom_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomNavigationBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, which is what the error message reports when the
    // labeled block is left early.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.menuStepsContainer;
      FrameLayout menuStepsContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuStepsContainer == null) {
        break missingId;
      }

      id = R.id.menuStepsIcon;
      AppCompatImageView menuStepsIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuStepsIcon == null) {
        break missingId;
      }

      // The field menuStepsIconBg is filled from R.id.menu_steps_icon_bg, so the field name and
      // the layout id are spelled differently.
      id = R.id.menu_steps_icon_bg;
      AppCompatImageView menuStepsIconBg = ViewBindings.findChildViewById(rootView, id);
      if (menuStepsIconBg == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after all five lookups
      // have already succeeded.
      return new BottomNavigationBinding((RelativeLayout) rootView, bottomNavigation,
          menuStepsContainer, menuStepsIcon, menuStepsIconBg, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
