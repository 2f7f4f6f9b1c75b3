/*
 * Gives typed access to the views of the activity_setup layout: a collapsing app bar plus
 * auto-start, battery-optimisation, stay-awake and steps sections with their titles, descriptions,
 * buttons and a switch. inflate builds the layout and passes its root to bind. bind resolves
 * twenty-six children by id in a fixed order and stops at the first one that is absent, throwing
 * with that id's name. Only a complete set reaches the private constructor, so every public field
 * of a returned binding is non-null. The root itself is not looked up but cast to
 * CoordinatorLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.my.hi.steps.R;

public final class SetupBinding implements ViewBinding {
  /**
   * Returned by getRoot as the concrete CoordinatorLayout type. It comes from casting the view
   * given to bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * appBar is bound from R.id.appbar and collapsingToolbar from R.id.collapsingToolbarLayout, so
   * searching the layout by field name will miss them.
   */
  @NonNull
  public final AppBarLayout appBar;

  /**
   * Every field is final, so a binding keeps pointing at the views found at bind time. A new view
   * tree needs a new bind call.
   */
  @NonNull
  public final MaterialButton autoStartButton;

  @NonNull
  public final ConstraintLayout autoStartContainer;

  @NonNull
  public final MaterialTextView autoStartDesc;

  @NonNull
  public final MaterialTextView autoStartTitle;

  /**
   * This field and the next two are filled from ids spelled batterOptimisation.
   * batteryOptimisationButton and batteryOptimisationContainer use ids spelled like their fields.
   */
  @NonNull
  public final AppCompatImageView batteryOptimisationCheck;

  @NonNull
  public final MaterialTextView batteryOptimisationDesc;

  @NonNull
  public final MaterialTextView batteryOptimisationTitle;

  @NonNull
  public final MaterialButton batteryOptimisationButton;

  @NonNull
  public final ConstraintLayout batteryOptimisationContainer;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final MaterialTextView optionalDescription;

  @NonNull
  public final MaterialTextView optionalTitle;

  @NonNull
  public final MaterialTextView requiredTitle;

  @NonNull
  public final ConstraintLayout stayAwakeContainer;

  @NonNull
  public final SwitchCompat stayAwakeSwitch;

  @NonNull
  public final MaterialTextView stayAwakeTitle;

  @NonNull
  public final ConstraintLayout stepsContainer;

  /**
   * Filled from R.id.stepsItemsLyt, so the id and the field name differ.
   */
  @NonNull
  public final LinearLayoutCompat stepsItemsLayout;

  @NonNull
  public final MaterialTextView stepsOptionalDescription;

  @NonNull
  public final MaterialTextView stepsOptionalFootnote;

  @NonNull
  public final MaterialTextView stepsOptionalFootnoteStar;

  @NonNull
  public final MaterialTextView stepsOptionalTitle;

  /**
   * Despite the names, none of the steps fields is optional for bind: a missing star or footnote
   * view fails binding like any other.
   */
  @NonNull
  public final MaterialTextView stepsOptionalTitleStar;

  @NonNull
  public final MaterialButton stepsSettingsButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Arguments are positional and many share the type MaterialTextView, so two swapped text views
   * would still compile and end up in the wrong fields. The order here must match the call in
   * bind.
   */
  private SetupBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialButton autoStartButton, @NonNull ConstraintLayout autoStartContainer,
      @NonNull MaterialTextView autoStartDesc, @NonNull MaterialTextView autoStartTitle,
      @NonNull AppCompatImageView batteryOptimisationCheck,
      @NonNull MaterialTextView batteryOptimisationDesc,
      @NonNull MaterialTextView batteryOptimisationTitle,
      @NonNull MaterialButton batteryOptimisationButton,
      @NonNull ConstraintLayout batteryOptimisationContainer,
      @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull MaterialTextView optionalDescription, @NonNull MaterialTextView optionalTitle,
      @NonNull MaterialTextView requiredTitle, @NonNull ConstraintLayout stayAwakeContainer,
      @NonNull SwitchCompat stayAwakeSwitch, @NonNull MaterialTextView stayAwakeTitle,
      @NonNull ConstraintLayout stepsContainer, @NonNull LinearLayoutCompat stepsItemsLayout,
      @NonNull MaterialTextView stepsOptionalDescription,
      @NonNull MaterialTextView stepsOptionalFootnote,
      @NonNull MaterialTextView stepsOptionalFootnoteStar,
      @NonNull MaterialTextView stepsOptionalTitle,
      @NonNull MaterialTextView stepsOptionalTitleStar, @NonNull MaterialButton stepsSettingsButton,
      @NonNull Toolbar toolbar) {
    // Stores the views as given. The constructor does no null checks of its own and relies on bind
    // having rejected any missing view.
    this.rootView = rootView;
    this.appBar = appBar;
    this.autoStartButton = autoStartButton;
    this.autoStartContainer = autoStartContainer;
    this.autoStartDesc = autoStartDesc;
    this.autoStartTitle = autoStartTitle;
    this.batteryOptimisationCheck = batteryOptimisationCheck;
    this.batteryOptimisationDesc = batteryOptimisationDesc;
    this.batteryOptimisationTitle = batteryOptimisationTitle;
    this.batteryOptimisationButton = batteryOptimisationButton;
    this.batteryOptimisationContainer = batteryOptimisationContainer;
    this.collapsingToolbar = collapsingToolbar;
    this.optionalDescription = optionalDescription;
    this.optionalTitle = optionalTitle;
    this.requiredTitle = requiredTitle;
    this.stayAwakeContainer = stayAwakeContainer;
    this.stayAwakeSwitch = stayAwakeSwitch;
    this.stayAwakeTitle = stayAwakeTitle;
    this.stepsContainer = stepsContainer;
    this.stepsItemsLayout = stepsItemsLayout;
    this.stepsOptionalDescription = stepsOptionalDescription;
    this.stepsOptionalFootnote = stepsOptionalFootnote;
    this.stepsOptionalFootnoteStar = stepsOptionalFootnoteStar;
    this.stepsOptionalTitle = stepsOptionalTitle;
    this.stepsOptionalTitleStar = stepsOptionalTitleStar;
    this.stepsSettingsButton = stepsSettingsButton;
    this.toolbar = toolbar;
  }

  /**
   * Narrows the ViewBinding return type, so callers get a CoordinatorLayout without a cast. It
   * returns the same view that was passed to bind.
   */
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
  public static SetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and attaches with addView afterwards, so bind always gets the inflated
    // root rather than the parent. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup. On an early break it still holds the id whose view was
    // missing, which the message after the block reports.
    int id;
    missingId: {
      id = R.id.appbar;
      // Each lookup searches below the root, so a view with the id anywhere in the tree satisfies
      // it. The type comes from the declared variable, so a view of another class under that id
      // fails with ClassCastException rather than the missing-id message.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.autoStartButton;
      MaterialButton autoStartButton = ViewBindings.findChildViewById(rootView, id);
      if (autoStartButton == null) {
        break missingId;
      }

      id = R.id.autoStartContainer;
      ConstraintLayout autoStartContainer = ViewBindings.findChildViewById(rootView, id);
      if (autoStartContainer == null) {
        break missingId;
      }

      id = R.id.autoStartDesc;
      MaterialTextView autoStartDesc = ViewBindings.findChildViewById(rootView, id);
      if (autoStartDesc == null) {
        break missingId;
      }

      id = R.id.autoStartTitle;
      MaterialTextView autoStartTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoStartTitle == null) {
        break missingId;
      }

      id = R.id.batterOptimisationCheck;
      AppCompatImageView batteryOptimisationCheck = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimisationCheck == null) {
        break missingId;
      }

      id = R.id.batterOptimisationDesc;
      MaterialTextView batteryOptimisationDesc = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimisationDesc == null) {
        break missingId;
      }

      id = R.id.batterOptimisationTitle;
      MaterialTextView batteryOptimisationTitle = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimisationTitle == null) {
        break missingId;
      }

      id = R.id.batteryOptimisationButton;
      MaterialButton batteryOptimisationButton = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimisationButton == null) {
        break missingId;
      }

      id = R.id.batteryOptimisationContainer;
      ConstraintLayout batteryOptimisationContainer = ViewBindings.findChildViewById(rootView, id);
      if (batteryOptimisationContainer == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.optionalDescription;
      MaterialTextView optionalDescription = ViewBindings.findChildViewById(rootView, id);
      if (optionalDescription == null) {
        break missingId;
      }

      id = R.id.optionalTitle;
      MaterialTextView optionalTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionalTitle == null) {
        break missingId;
      }

      id = R.id.requiredTitle;
      MaterialTextView requiredTitle = ViewBindings.findChildViewById(rootView, id);
      if (requiredTitle == null) {
        break missingId;
      }

      id = R.id.stayAwakeContainer;
      ConstraintLayout stayAwakeContainer = ViewBindings.findChildViewById(rootView, id);
      if (stayAwakeContainer == null) {
        break missingId;
      }

      id = R.id.stayAwakeSwitch;
      SwitchCompat stayAwakeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (stayAwakeSwitch == null) {
        break missingId;
      }

      id = R.id.stayAwakeTitle;
      MaterialTextView stayAwakeTitle = ViewBindings.findChildViewById(rootView, id);
      if (stayAwakeTitle == null) {
        break missingId;
      }

      // Lookups run in the same order as the field declarations. That order only decides which id
      // is reported when several views are missing; for example, with both stepsContainer and
      // toolbar absent, the message names stepsContainer.
      id = R.id.stepsContainer;
      ConstraintLayout stepsContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepsContainer == null) {
        break missingId;
      }

      id = R.id.stepsItemsLyt;
      LinearLayoutCompat stepsItemsLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepsItemsLayout == null) {
        break missingId;
      }

      id = R.id.stepsOptionalDescription;
      MaterialTextView stepsOptionalDescription = ViewBindings.findChildViewById(rootView, id);
      if (stepsOptionalDescription == null) {
        break missingId;
      }

      id = R.id.stepsOptionalFootnote;
      MaterialTextView stepsOptionalFootnote = ViewBindings.findChildViewById(rootView, id);
      if (stepsOptionalFootnote == null) {
        break missingId;
      }

      id = R.id.stepsOptionalFootnoteStar;
      MaterialTextView stepsOptionalFootnoteStar = ViewBindings.findChildViewById(rootView, id);
      if (stepsOptionalFootnoteStar == null) {
        break missingId;
      }

      id = R.id.stepsOptionalTitle;
      MaterialTextView stepsOptionalTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepsOptionalTitle == null) {
        break missingId;
      }

      id = R.id.stepsOptionalTitleStar;
      MaterialTextView stepsOptionalTitleStar = ViewBindings.findChildViewById(rootView, id);
      if (stepsOptionalTitleStar == null) {
        break missingId;
      }

      id = R.id.stepsSettingsButton;
      MaterialButton stepsSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (stepsSettingsButton == null) {
        break missingId;
      }

      // toolbar is checked last, so it is reported only when every other required view was found.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups succeeded. The cast then requires the root to be
      // a CoordinatorLayout, and the arguments follow the constructor's order exactly.
      return new SetupBinding((CoordinatorLayout) rootView, appBar, autoStartButton,
          autoStartContainer, autoStartDesc, autoStartTitle, batteryOptimisationCheck,
          batteryOptimisationDesc, batteryOptimisationTitle, batteryOptimisationButton,
          batteryOptimisationContainer, collapsingToolbar, optionalDescription, optionalTitle,
          requiredTitle, stayAwakeContainer, stayAwakeSwitch, stayAwakeTitle, stepsContainer,
          stepsItemsLayout, stepsOptionalDescription, stepsOptionalFootnote,
          stepsOptionalFootnoteStar, stepsOptionalTitle, stepsOptionalTitleStar, stepsSettingsButton,
          toolbar);
    }
    // Turns the numeric id into its resource name. For example, if the first five views exist but
    // batterOptimisationCheck is absent, the exception names that id and the remaining twenty
    // lookups are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
