/*
 * Gives the code of the share screen typed access to its views, rooted in a FrameLayout. inflate
 * inflates R.layout.share and passes the root to bind. bind checks the six ids in order and builds
 * the binding only if all are found; otherwise it throws, naming the first missing id. The R used
 * here is the one aapt generates for com.my.hi.steps.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.my.hi.steps.R;
import com.ortiz.touchview.TouchImageView;

/**
 * Holds typed references to the views of R.layout.share, the custom share picture screen.
 */
public final class ShareBinding implements ViewBinding {
  /**
   * rootView and shareLyt are separate views: shareLyt is a child found by id, and rootView is the
   * inflated root, which the id lookup never matches.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout shareLyt;

  /**
   * A view with this id but another class fails with ClassCastException in bind.
   */
  @NonNull
  public final TouchImageView contentImg;

  /**
   * Typed as a plain View, so a view of any class with the id overlay satisfies it.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final TextView stepsCountText;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final Button rotateButton;

  private ShareBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout shareLyt,
      @NonNull TouchImageView contentImg, @NonNull View overlay, @NonNull TextView stepsCountText,
      @NonNull Button shareButton, @NonNull Button rotateButton) {
    this.rootView = rootView;
    this.shareLyt = shareLyt;
    this.contentImg = contentImg;
    this.overlay = overlay;
    this.stepsCountText = stepsCountText;
    this.shareButton = shareButton;
    this.rotateButton = rotateButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout names its ids in snake case, and the fields use camel case. For example,
    // share_lyt becomes shareLyt.
    View root = inflater.inflate(R.layout.share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareBinding bind(@NonNull View rootView) {
    // Holds the id last tried, so after a break the message below names the missing view.
    int id;
    missingId: {
      id = R.id.share_lyt;
      FrameLayout shareLyt = ViewBindings.findChildViewById(rootView, id);
      if (shareLyt == null) {
        break missingId;
      }

      id = R.id.content_img;
      TouchImageView contentImg = ViewBindings.findChildViewById(rootView, id);
      if (contentImg == null) {
        break missingId;
      }

      id = R.id.overlay;
      // Any view class passes here, so only a missing id can stop the lookup at this step.
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.steps_count_text;
      TextView stepsCountText = ViewBindings.findChildViewById(rootView, id);
      if (stepsCountText == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.rotate_button;
      Button rotateButton = ViewBindings.findChildViewById(rootView, id);
      if (rotateButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new ShareBinding((FrameLayout) rootView, shareLyt, contentImg, overlay,
          stepsCountText, shareButton, rotateButton);
    }
    // The lookup order decides the message. If both share_button and rotate_button are missing,
    // only share_button is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
