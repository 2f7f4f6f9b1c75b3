/*
 * Gives the code of the activity_main screen typed access to its root and three FrameLayout slots.
 * inflate builds the view tree and passes its root to bind. bind looks the ids up in field order
 * and throws at the first one not found, naming it. The binding is built only after all three are
 * found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.my.hi.steps.R;

/**
 * Holds typed references to the views of R.layout.activity_main: the screen's fragment
 * container, the ads banner slot and the bottom bar.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adsBanner;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final FrameLayout fragmentContainerView;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adsBanner,
      @NonNull FrameLayout bottomBar, @NonNull FrameLayout fragmentContainerView) {
    this.rootView = rootView;
    this.adsBanner = adsBanner;
    this.bottomBar = bottomBar;
    this.fragmentContainerView = fragmentContainerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so parent only supplies layout params. Attaching afterwards with
    // addView needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Keeps the last id tried, so a break leaves it on the missing one for the message below.
    int id;
    missingId: {
      // The lookup order decides which missing id is reported. If both adsBanner and bottomBar are
      // absent, only adsBanner is named.
      id = R.id.adsBanner;
      FrameLayout adsBanner = ViewBindings.findChildViewById(rootView, id);
      if (adsBanner == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.fragmentContainerView;
      // The lookup searches the root's descendants only. A FrameLayout used as the layout root
      // itself would not count as fragmentContainerView.
      FrameLayout fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, adsBanner, bottomBar,
          fragmentContainerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
