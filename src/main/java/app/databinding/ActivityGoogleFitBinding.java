/*
 * Gives the code of the activity_google_fit screen typed access to its views. Callers get an
 * instance from inflate, which inflates the layout and hands the root to bind, or call bind
 * directly on a root that is already inflated. bind looks up each id below the root in field
 * order, and the first one missing stops the lookup and becomes an exception naming that id. The
 * private constructor runs only when every view is found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.my.hi.steps.R;

/**
 * Holds typed references to the views of R.layout.activity_google_fit. Every field is non-null once
 * built, because bind() throws before the constructor runs if any required id is absent.
 */
public final class ActivityGoogleFitBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root to it, and getRoot returns it with that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final Button importButton;

  /**
   * This and the other two Group fields are ConstraintLayout Groups, whose visibility applies to
   * the views they reference.
   */
  @NonNull
  public final Group importFinishedGroup;

  @NonNull
  public final ProgressBar importProgress;

  @NonNull
  public final Group importRunningGroup;

  @NonNull
  public final Group importStartGroup;

  @NonNull
  public final SwitchCompat syncSwitch;

  @NonNull
  public final Toolbar toolbar;

  private ActivityGoogleFitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView headerIcon, @NonNull Button importButton,
      @NonNull Group importFinishedGroup, @NonNull ProgressBar importProgress,
      @NonNull Group importRunningGroup, @NonNull Group importStartGroup,
      @NonNull SwitchCompat syncSwitch, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.headerIcon = headerIcon;
    this.importButton = importButton;
    this.importFinishedGroup = importFinishedGroup;
    this.importProgress = importProgress;
    this.importRunningGroup = importRunningGroup;
    this.importStartGroup = importStartGroup;
    this.syncSwitch = syncSwitch;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGoogleFitBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes from the XML are not applied to any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGoogleFitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params and addView does
    // the attaching. When attachToParent is true, parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.activity_google_fit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGoogleFitBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the one that was missing.
    int id;
    missingId: {
      // findChildViewById searches only the root's descendants, never the root itself, and returns
      // null when the root is not a ViewGroup. A found view of another class fails with
      // ClassCastException at the assignment.
      id = R.id.headerIcon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.importButton;
      Button importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      id = R.id.importFinishedGroup;
      Group importFinishedGroup = ViewBindings.findChildViewById(rootView, id);
      if (importFinishedGroup == null) {
        break missingId;
      }

      id = R.id.importProgress;
      ProgressBar importProgress = ViewBindings.findChildViewById(rootView, id);
      if (importProgress == null) {
        break missingId;
      }

      id = R.id.importRunningGroup;
      Group importRunningGroup = ViewBindings.findChildViewById(rootView, id);
      if (importRunningGroup == null) {
        break missingId;
      }

      id = R.id.importStartGroup;
      Group importStartGroup = ViewBindings.findChildViewById(rootView, id);
      if (importStartGroup == null) {
        break missingId;
      }

      id = R.id.syncSwitch;
      SwitchCompat syncSwitch = ViewBindings.findChildViewById(rootView, id);
      if (syncSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout, even
      // when every id was found.
      return new ActivityGoogleFitBinding((ConstraintLayout) rootView, headerIcon, importButton,
          importFinishedGroup, importProgress, importRunningGroup, importStartGroup, syncSwitch,
          toolbar);
    }
    // getResourceName gives the package:type/name form of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
