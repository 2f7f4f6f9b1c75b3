/*
 * Binds the badge, subtext and title views of a header whose root is a LinearLayout. It has only
 * bind and no inflate. GoalsFragmentBinding.bind calls it on a view it has already found in the
 * larger layout.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.my.hi.steps.R;

public final class ProHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView proBadge;

  @NonNull
  public final TextView subtextTxt;

  @NonNull
  public final TextView titleTxt;

  private ProHeaderBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView proBadge,
      @NonNull TextView subtextTxt, @NonNull TextView titleTxt) {
    this.rootView = rootView;
    this.proBadge = proBadge;
    this.subtextTxt = subtextTxt;
    this.titleTxt = titleTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProHeaderBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that is missing.
    int id;
    // Lookups stay within rootView, so a view with the same id elsewhere in the enclosing screen,
    // such as a titleTxt, is not picked up.
    missingId: {
      id = R.id.header_pro_badge;
      AppCompatImageView proBadge = ViewBindings.findChildViewById(rootView, id);
      if (proBadge == null) {
        break missingId;
      }

      id = R.id.header_subtext;
      TextView subtextTxt = ViewBindings.findChildViewById(rootView, id);
      if (subtextTxt == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      // The cast requires the header root to be a LinearLayout. Any other type throws
      // ClassCastException, even after all three children were found.
      return new ProHeaderBinding((LinearLayout) rootView, proBadge, subtextTxt, titleTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
