/*
 * Binds the seven views of a stepper control: a description layout with an icon, minus and plus
 * image buttons, a badge image, and value and unit labels. The layout is inflated straight into a
 * caller-supplied parent, which becomes the root. inflate requires that parent, attaches the
 * content and calls bind on it. bind resolves each id in field order and either returns a complete
 * binding or throws naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.my.hi.steps.R;

public final class StepperViewBinding implements ViewBinding {
  /**
   * After inflate this is the parent passed in, so getRoot gives back the caller's view group and
   * not a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout stepperDescriptionLyt;

  @NonNull
  public final AppCompatImageView stepperIconImageView;

  /**
   * Some field names differ from their ids: minusButton is R.id.stepper_minus_button, plusButton
   * is R.id.stepper_plus_button, proBadge is R.id.stepperProBadge, unitLabel is
   * R.id.stepperUnitLabel and valueLabel is R.id.stepperValueLabel.
   */
  @NonNull
  public final AppCompatImageButton minusButton;

  @NonNull
  public final AppCompatImageButton plusButton;

  @NonNull
  public final AppCompatImageView proBadge;

  @NonNull
  public final MaterialTextView unitLabel;

  @NonNull
  public final MaterialTextView valueLabel;

  private StepperViewBinding(@NonNull View rootView,
      @NonNull ConstraintLayout stepperDescriptionLyt,
      @NonNull AppCompatImageView stepperIconImageView, @NonNull AppCompatImageButton minusButton,
      @NonNull AppCompatImageButton plusButton, @NonNull AppCompatImageView proBadge,
      @NonNull MaterialTextView unitLabel, @NonNull MaterialTextView valueLabel) {
    this.rootView = rootView;
    this.stepperDescriptionLyt = stepperDescriptionLyt;
    this.stepperIconImageView = stepperIconImageView;
    this.minusButton = minusButton;
    this.plusButton = plusButton;
    this.proBadge = proBadge;
    this.unitLabel = unitLabel;
    this.valueLabel = valueLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StepperViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation does not stop a null at run time, so this check fails fast with the message
    // "parent". A parent is required because it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.layout_stepper_view, parent);
    // The two-argument inflate has already attached the content to parent, so bind searches parent
    // for the seven ids.
    return bind(parent);
  }

  @NonNull
  public static StepperViewBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.stepperDescriptionLyt;
      ConstraintLayout stepperDescriptionLyt = ViewBindings.findChildViewById(rootView, id);
      if (stepperDescriptionLyt == null) {
        break missingId;
      }

      id = R.id.stepperIconImageView;
      AppCompatImageView stepperIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (stepperIconImageView == null) {
        break missingId;
      }

      id = R.id.stepper_minus_button;
      AppCompatImageButton minusButton = ViewBindings.findChildViewById(rootView, id);
      if (minusButton == null) {
        break missingId;
      }

      id = R.id.stepper_plus_button;
      AppCompatImageButton plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      id = R.id.stepperProBadge;
      AppCompatImageView proBadge = ViewBindings.findChildViewById(rootView, id);
      if (proBadge == null) {
        break missingId;
      }

      id = R.id.stepperUnitLabel;
      MaterialTextView unitLabel = ViewBindings.findChildViewById(rootView, id);
      if (unitLabel == null) {
        break missingId;
      }

      id = R.id.stepperValueLabel;
      MaterialTextView valueLabel = ViewBindings.findChildViewById(rootView, id);
      if (valueLabel == null) {
        break missingId;
      }

      return new StepperViewBinding(rootView, stepperDescriptionLyt, stepperIconImageView,
          minusButton, plusButton, proBadge, unitLabel, valueLabel);
    }
    // For example, if the layout has no plus button, the earlier lookups succeed, id is
    // R.id.stepper_plus_button at this point, and the message carries that id's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
