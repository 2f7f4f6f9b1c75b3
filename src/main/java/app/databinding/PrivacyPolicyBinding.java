/*
 * Gives typed access to the views of the activity_privacy_policy layout: an app bar with a
 * collapsing toolbar, three containers, three switches, an icon and a policy view. inflate builds
 * the layout and passes its root to bind. bind resolves eleven children by id in a fixed order and
 * then wraps the root itself, which must be a CoordinatorLayout. A missing child stops binding
 * with an exception naming that child's id, so a returned binding never has a null field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.my.hi.steps.R;

public final class PrivacyPolicyBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills both this field and coordinator from the same view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final LinearLayout crashLogsContainer;

  @NonNull
  public final SwitchCompat crashLogsSwitch;

  @NonNull
  public final LinearLayout personalizedAdsContainer;

  @NonNull
  public final SwitchCompat personalizedAdsSwitch;

  @NonNull
  public final ImageView privacyPolicyIcon;

  @NonNull
  public final LinearLayout privacyPolicyView;

  @NonNull
  public final LinearLayout statisticsContainer;

  @NonNull
  public final SwitchCompat statisticsSwitch;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Refers to the same object as rootView, since bind takes it by casting the root rather than by
   * an id lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  private PrivacyPolicyBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull LinearLayout crashLogsContainer, @NonNull SwitchCompat crashLogsSwitch,
      @NonNull LinearLayout personalizedAdsContainer, @NonNull SwitchCompat personalizedAdsSwitch,
      @NonNull ImageView privacyPolicyIcon, @NonNull LinearLayout privacyPolicyView,
      @NonNull LinearLayout statisticsContainer, @NonNull SwitchCompat statisticsSwitch,
      @NonNull Toolbar toolbar, @NonNull CoordinatorLayout coordinator) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.crashLogsContainer = crashLogsContainer;
    this.crashLogsSwitch = crashLogsSwitch;
    this.personalizedAdsContainer = personalizedAdsContainer;
    this.personalizedAdsSwitch = personalizedAdsSwitch;
    this.privacyPolicyIcon = privacyPolicyIcon;
    this.privacyPolicyView = privacyPolicyView;
    this.statisticsContainer = statisticsContainer;
    this.statisticsSwitch = statisticsSwitch;
    this.toolbar = toolbar;
    this.coordinator = coordinator;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand with no parent and no attachment, so the inflater has no parent from which to derive
   * layout params for the root.
   */
  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView rather than by the inflater, so bind always receives the
    // inflated root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyPolicyBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so when the labeled block is left early it holds the id that
    // was not found.
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.crashLogsContainer;
      LinearLayout crashLogsContainer = ViewBindings.findChildViewById(rootView, id);
      if (crashLogsContainer == null) {
        break missingId;
      }

      // The switch fields bind to ids ending in SwitchView, so the field names and the layout ids
      // differ.
      id = R.id.crashLogsSwitchView;
      SwitchCompat crashLogsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (crashLogsSwitch == null) {
        break missingId;
      }

      id = R.id.personalizedAdsContainer;
      LinearLayout personalizedAdsContainer = ViewBindings.findChildViewById(rootView, id);
      if (personalizedAdsContainer == null) {
        break missingId;
      }

      id = R.id.personalizedAdsSwitchView;
      SwitchCompat personalizedAdsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (personalizedAdsSwitch == null) {
        break missingId;
      }

      id = R.id.privacyPolicyIcon;
      ImageView privacyPolicyIcon = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyIcon == null) {
        break missingId;
      }

      id = R.id.privacyPolicyView;
      LinearLayout privacyPolicyView = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyView == null) {
        break missingId;
      }

      id = R.id.statisticsContainer;
      LinearLayout statisticsContainer = ViewBindings.findChildViewById(rootView, id);
      if (statisticsContainer == null) {
        break missingId;
      }

      id = R.id.statisticsSwitchView;
      SwitchCompat statisticsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (statisticsSwitch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // No lookup is made for coordinator: the root is cast directly. A root of another type
      // throws ClassCastException here rather than breaking out with a missing-id message.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      return new PrivacyPolicyBinding((CoordinatorLayout) rootView, appBar, collapsingToolbar,
          crashLogsContainer, crashLogsSwitch, personalizedAdsContainer, personalizedAdsSwitch,
          privacyPolicyIcon, privacyPolicyView, statisticsContainer, statisticsSwitch, toolbar,
          coordinator);
    }
    // Converts the numeric id into its resource name for the message. For example, if appbar is
    // found but collapsingToolbarLayout is not, the exception names collapsingToolbarLayout and no
    // later ids are checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
