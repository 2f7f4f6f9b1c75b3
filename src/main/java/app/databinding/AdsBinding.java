/*
 * Gives typed access to three views in the fragment_ads layout. inflate builds the layout and
 * hands its root to bind. bind looks up each child by id, so a binding exists only once all three
 * are found; otherwise bind throws, naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.my.hi.steps.R;

public final class AdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adFrame;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final AppCompatImageView inhouseBanner;

  private AdsBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adFrame,
      @NonNull FrameLayout adContainer, @NonNull AppCompatImageView inhouseBanner) {
    this.rootView = rootView;
    this.adFrame = adFrame;
    this.adContainer = adContainer;
    this.inhouseBanner = inhouseBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated detached and then attached with addView, so the view passed to bind
    // is always the inflated root and not the parent. parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdsBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it holds the id that failed. For example,
    // with ad present but adContainer and inhousebanner absent, the message names adContainer.
    int id;
    missingId: {
      id = R.id.ad;
      FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.inhousebanner;
      AppCompatImageView inhouseBanner = ViewBindings.findChildViewById(rootView, id);
      if (inhouseBanner == null) {
        break missingId;
      }

      return new AdsBinding((ConstraintLayout) rootView, adFrame, adContainer, inhouseBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
