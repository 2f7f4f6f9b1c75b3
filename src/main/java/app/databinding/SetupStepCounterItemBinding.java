/*
 * Binds the number and description text views of one setup step counter item. Its layout is
 * inflated straight into a caller-supplied parent, which then acts as the root. inflate attaches
 * the content and calls bind on the parent. bind resolves R.id.description and then R.id.number,
 * or throws naming whichever is missing first.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.my.hi.steps.R;

public final class SetupStepCounterItemBinding implements ViewBinding {
  /**
   * When created through inflate, this is the parent, so getRoot returns the caller's own view
   * group and not a separate layout root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView descriptionTxt;

  @NonNull
  public final MaterialTextView numberTxt;

  private SetupStepCounterItemBinding(@NonNull View rootView,
      @NonNull MaterialTextView descriptionTxt, @NonNull MaterialTextView numberTxt) {
    this.rootView = rootView;
    this.descriptionTxt = descriptionTxt;
    this.numberTxt = numberTxt;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupStepCounterItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here with the message
    // "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout's content becomes children of parent, which is why the next step binds parent.
    inflater.inflate(R.layout.layout_setup_step_counter_item, parent);
    return bind(parent);
  }

  @NonNull
  public static SetupStepCounterItemBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that is missing.
    int id;
    missingId: {
      // The ids description and number map to the fields descriptionTxt and numberTxt.
      id = R.id.description;
      MaterialTextView descriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt == null) {
        break missingId;
      }

      id = R.id.number;
      MaterialTextView numberTxt = ViewBindings.findChildViewById(rootView, id);
      if (numberTxt == null) {
        break missingId;
      }

      return new SetupStepCounterItemBinding(rootView, descriptionTxt, numberTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
