/*
 * Binds the views of the goals layout, which is rooted in a NestedScrollView: four StepperView
 * pickers, several texts, icons and layouts, and an included header that gets its own
 * ProHeaderBinding. inflate builds the layout without attaching it, attaches it only when asked,
 * and passes the root to bind. bind checks each id in field order. For the header it calls
 * ProHeaderBinding.bind on the found view, so the header's three inner views are required as well.
 * Either every view is found and the binding is built, or an exception names the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.my.hi.steps.R;
import com.melvetor.stepsapp.view.StepperView;

public final class GoalsFragmentBinding implements ViewBinding {
  /**
   * bind casts the root to NestedScrollView, so getRoot can return that type and not a plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final AppCompatButton becomeProBtn;

  @NonNull
  public final StepperView dailyGoalCaloriesPicker;

  @NonNull
  public final StepperView dailyGoalDistancePicker;

  @NonNull
  public final StepperView dailyGoalDurationPicker;

  @NonNull
  public final StepperView dailyGoalStepsPicker;

  @NonNull
  public final MaterialTextView descriptionTxt;

  /**
   * This is a nested binding, not a view. Its root is the view with id header, and its own fields
   * reach the badge and texts inside that view.
   */
  @NonNull
  public final ProHeaderBinding header;

  @NonNull
  public final AppCompatImageView moreGoalsIcon;

  @NonNull
  public final SwitchMaterial moreGoalsSwitch;

  @NonNull
  public final MaterialTextView moreGoalsTxt;

  @NonNull
  public final AppCompatImageView notificationIcon;

  @NonNull
  public final ConstraintLayout notificationLyt;

  @NonNull
  public final AppCompatImageView proBadgeIcon;

  /**
   * This is found by R.id.titleTxt in this layout. It is separate from header.titleTxt, which
   * ProHeaderBinding finds by R.id.header_title under the header view.
   */
  @NonNull
  public final MaterialTextView titleTxt;

  @NonNull
  public final ConstraintLayout upsellingWidgetLyt;

  private GoalsFragmentBinding(@NonNull NestedScrollView rootView,
      @NonNull LottieAnimationView animationView, @NonNull AppCompatButton becomeProBtn,
      @NonNull StepperView dailyGoalCaloriesPicker,
      @NonNull StepperView dailyGoalDistancePicker,
      @NonNull StepperView dailyGoalDurationPicker,
      @NonNull StepperView dailyGoalStepsPicker, @NonNull MaterialTextView descriptionTxt,
      @NonNull ProHeaderBinding header, @NonNull AppCompatImageView moreGoalsIcon,
      @NonNull SwitchMaterial moreGoalsSwitch, @NonNull MaterialTextView moreGoalsTxt,
      @NonNull AppCompatImageView notificationIcon, @NonNull ConstraintLayout notificationLyt,
      @NonNull AppCompatImageView proBadgeIcon, @NonNull MaterialTextView titleTxt,
      @NonNull ConstraintLayout upsellingWidgetLyt) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.becomeProBtn = becomeProBtn;
    this.dailyGoalCaloriesPicker = dailyGoalCaloriesPicker;
    this.dailyGoalDistancePicker = dailyGoalDistancePicker;
    this.dailyGoalDurationPicker = dailyGoalDurationPicker;
    this.dailyGoalStepsPicker = dailyGoalStepsPicker;
    this.descriptionTxt = descriptionTxt;
    this.header = header;
    this.moreGoalsIcon = moreGoalsIcon;
    this.moreGoalsSwitch = moreGoalsSwitch;
    this.moreGoalsTxt = moreGoalsTxt;
    this.notificationIcon = notificationIcon;
    this.notificationLyt = notificationLyt;
    this.proBadgeIcon = proBadgeIcon;
    this.titleTxt = titleTxt;
    this.upsellingWidgetLyt = upsellingWidgetLyt;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static GoalsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout params here. A null parent combined with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_goals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoalsFragmentBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.becomeProBtn;
      AppCompatButton becomeProBtn = ViewBindings.findChildViewById(rootView, id);
      if (becomeProBtn == null) {
        break missingId;
      }

      id = R.id.dailyGoalCaloriesPicker;
      StepperView dailyGoalCaloriesPicker = ViewBindings.findChildViewById(rootView, id);
      if (dailyGoalCaloriesPicker == null) {
        break missingId;
      }

      id = R.id.dailyGoalDistancePicker;
      StepperView dailyGoalDistancePicker = ViewBindings.findChildViewById(rootView, id);
      if (dailyGoalDistancePicker == null) {
        break missingId;
      }

      id = R.id.dailyGoalDurationPicker;
      StepperView dailyGoalDurationPicker = ViewBindings.findChildViewById(rootView, id);
      if (dailyGoalDurationPicker == null) {
        break missingId;
      }

      id = R.id.dailyGoalStepsPicker;
      StepperView dailyGoalStepsPicker = ViewBindings.findChildViewById(rootView, id);
      if (dailyGoalStepsPicker == null) {
        break missingId;
      }

      id = R.id.descriptionTxt;
      MaterialTextView descriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt == null) {
        break missingId;
      }

      id = R.id.header;
      // At this level only the header's id is checked, so it is fetched as a plain View. Its type
      // and children are checked by ProHeaderBinding.bind.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // If the header lacks one of its own views, ProHeaderBinding.bind throws its own exception
      // naming that inner id, and the missingId block below is never reached. A header root that
      // is not a LinearLayout fails with ClassCastException.
      ProHeaderBinding headerBinding = ProHeaderBinding.bind(header);

      id = R.id.moreGoalsIcon;
      AppCompatImageView moreGoalsIcon = ViewBindings.findChildViewById(rootView, id);
      if (moreGoalsIcon == null) {
        break missingId;
      }

      id = R.id.moreGoalsSwitch;
      SwitchMaterial moreGoalsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (moreGoalsSwitch == null) {
        break missingId;
      }

      id = R.id.moreGoalsTxt;
      MaterialTextView moreGoalsTxt = ViewBindings.findChildViewById(rootView, id);
      if (moreGoalsTxt == null) {
        break missingId;
      }

      id = R.id.notificationIcon;
      AppCompatImageView notificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.notificationLyt;
      ConstraintLayout notificationLyt = ViewBindings.findChildViewById(rootView, id);
      if (notificationLyt == null) {
        break missingId;
      }

      id = R.id.proBadgeIcon;
      AppCompatImageView proBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (proBadgeIcon == null) {
        break missingId;
      }

      id = R.id.titleTxt;
      MaterialTextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.upsellingWidgetLyt;
      ConstraintLayout upsellingWidgetLyt = ViewBindings.findChildViewById(rootView, id);
      if (upsellingWidgetLyt == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order. Several arguments share a
      // type (four StepperViews, three MaterialTextViews, three AppCompatImageViews, two
      // ConstraintLayouts), so a swap between them still compiles but binds the wrong view to a
      // field.
      return new GoalsFragmentBinding((NestedScrollView) rootView, animationView, becomeProBtn,
          dailyGoalCaloriesPicker, dailyGoalDistancePicker, dailyGoalDurationPicker,
          dailyGoalStepsPicker, descriptionTxt, headerBinding, moreGoalsIcon, moreGoalsSwitch,
          moreGoalsTxt, notificationIcon, notificationLyt, proBadgeIcon, titleTxt,
          upsellingWidgetLyt);
    }
    // id holds the value last assigned before the break. For example, if animationView was found
    // but the button was not, id is R.id.becomeProBtn and the message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
