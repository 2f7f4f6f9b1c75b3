/*
 * Holds typed references to the six views of the daily step layout, whose content is inflated
 * straight into a caller-supplied parent. inflate adds that content to the parent and then passes
 * the parent to bind, so the parent itself becomes the root returned by getRoot. bind looks up
 * each required view by id in a fixed order. It either builds the binding with all six views or
 * throws, naming the first id it could not find, so a partly filled binding never exists.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.my.hi.steps.R;
import com.melvetor.stepsapp.view.CountUpTextView;
import com.melvetor.stepsapp.view.chart.CircularChartView;

public final class DailyLayoutBinding implements ViewBinding {
  /**
   * This is the parent given to inflate, or whatever view was passed to bind, rather than a view
   * created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CircularChartView circularChartView;

  @NonNull
  public final CountUpTextView currentStepCountTxt;

  @NonNull
  public final AppCompatTextView detailsTxt;

  @NonNull
  public final AppCompatImageView genderImg;

  @NonNull
  public final AppCompatImageView pauseBtn;

  @NonNull
  public final AppCompatButton pausedBtn;

  private DailyLayoutBinding(@NonNull View rootView,
      @NonNull CircularChartView circularChartView,
      @NonNull CountUpTextView currentStepCountTxt,
      @NonNull AppCompatTextView detailsTxt, @NonNull AppCompatImageView genderImg,
      @NonNull AppCompatImageView pauseBtn, @NonNull AppCompatButton pausedBtn) {
    this.rootView = rootView;
    this.circularChartView = circularChartView;
    this.currentStepCountTxt = currentStepCountTxt;
    this.detailsTxt = detailsTxt;
    this.genderImg = genderImg;
    this.pauseBtn = pauseBtn;
    this.pausedBtn = pausedBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DailyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not checked at run time, so this check makes a null parent fail with the message
    // "parent" before anything is inflated. The parent is needed because it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new content to parent, which is why bind can find
    // those views under parent.
    inflater.inflate(R.layout.layout_daily, parent);
    return bind(parent);
  }

  @NonNull
  public static DailyLayoutBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.circularChartView;
      CircularChartView circularChartView = ViewBindings.findChildViewById(rootView, id);
      if (circularChartView == null) {
        break missingId;
      }

      id = R.id.currentStepCountTxt;
      CountUpTextView currentStepCountTxt = ViewBindings.findChildViewById(rootView, id);
      if (currentStepCountTxt == null) {
        break missingId;
      }

      id = R.id.detailsTxt;
      AppCompatTextView detailsTxt = ViewBindings.findChildViewById(rootView, id);
      if (detailsTxt == null) {
        break missingId;
      }

      id = R.id.genderImg;
      AppCompatImageView genderImg = ViewBindings.findChildViewById(rootView, id);
      if (genderImg == null) {
        break missingId;
      }

      id = R.id.pauseBtn;
      AppCompatImageView pauseBtn = ViewBindings.findChildViewById(rootView, id);
      if (pauseBtn == null) {
        break missingId;
      }

      id = R.id.pausedBtn;
      AppCompatButton pausedBtn = ViewBindings.findChildViewById(rootView, id);
      if (pausedBtn == null) {
        break missingId;
      }

      return new DailyLayoutBinding(rootView, circularChartView, currentStepCountTxt, detailsTxt,
          genderImg, pauseBtn, pausedBtn);
    }
    // id still holds the last value assigned before the break. getResourceName turns it into a
    // readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
