/*
 * Lays out a shareable card with a day's step count, its distance and a chart of the intervals,
 * over a background photo chosen from the stored gender. It can render itself to a JPEG exposed
 * through FileProvider. Callers fill it with showInterval and loadBackground. getViewAsImage then
 * captures whatever the view currently draws, so content set afterwards is not in the image.
 */
package com.melvetor.stepsapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.model.DayInterval;
import com.melvetor.stepsapp.view.chart.LineChartView;

import app.util.AppStateKt;
import imaging.RoundedCornersTransformation;

import formatting.DistanceFormatter;
import formatting.FormattedValue;

import com.melvetor.stepsapp.account.LocalUserStore;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ShareView extends FrameLayout {

    private TextView stepsTV;
    private TextView distanceTV;
    private LineChartView chartView;
    private ImageView bgView;

    /**
     * Updated by showInterval with the selected day's steps and their locale-formatted text, for
     * callers to read.
     */
    public String stepsString;
    public int steps;

    public ShareView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ShareView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout v = (FrameLayout) inflater.inflate(R.layout.view_share, this, true);

        stepsTV = v.findViewById(R.id.share_tv_steps);
        distanceTV = v.findViewById(R.id.share_tv_distance);
        chartView = v.findViewById(R.id.share_lc_week);
        // Mirrors the chart horizontally in right-to-left locales.
        if(AppStateKt.isRtlLocale()){
            chartView.setScaleX(-1);
        }
        chartView.setEnabled(false);
        bgView = v.findViewById(R.id.share_iv_bg);
        chartView.setShareChart(true);
    }

    /**
     * Uses the default locale's digit grouping; for example, 12345 becomes "12,345" in US English.
     */
    public String formatNumber(int steps) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        return numberFormat.format(steps);
    }

    /**
     * The drawable is loaded only to read its intrinsic width, which becomes both target width and
     * height. onlyScaleDown applies that size only when the decoded image is larger, and NO_CACHE
     * bypasses Picasso's memory cache. The two branches differ only in the photo resource.
     */
    public void loadBackground() {
        if (LocalUserStore.get(getContext()).genderMale) {
            final Drawable drawable = getResources().getDrawable(R.drawable.photo_sharing_male);
            if (drawable != null) {
                final int width = drawable.getIntrinsicWidth();
                Picasso
                        .get()
                        .load(R.drawable.photo_sharing_male)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(width, width)
                        .onlyScaleDown()
                        .transform(new RoundedCornersTransformation((int) getResources().getDimension(R.dimen.share_view_corner_radius)))
                        .into(bgView);
            }

        } else {
            final Drawable drawable = getResources().getDrawable(R.drawable.photo_sharing_female);
            if (drawable != null) {
                final int width = drawable.getIntrinsicWidth();
                Picasso
                        .get()
                        .load(R.drawable.photo_sharing_female)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(width, width)
                        .onlyScaleDown()
                        .transform(new RoundedCornersTransformation((int) getResources().getDimension(R.dimen.share_view_corner_radius)))
                        .into(bgView);
            }
        }
    }

    public void showInterval(List<DayInterval> intervals, int selectedIntervalIndex) {
        // Holds the distance truncated toward zero by the int cast, for example 1234.9 becomes
        // 1234, before DistanceFormatter sees it.
        int distance;
        // selectedIntervalIndex must be a valid index into intervals, or get throws.
        DayInterval dayInterval = intervals.get(selectedIntervalIndex);

        // distance
        distance = (int) dayInterval.distance;

        // steps
        steps = dayInterval.steps;
        stepsString = formatNumber(steps);
        stepsTV.setText(stepsString);

        // distance
        FormattedValue distanceVal = DistanceFormatter.format(getContext(), distance);

        // Text from the first space to the end is drawn at half size, so in "1.2 km" the unit
        // shrinks; if the value itself contains a space, the span starts there instead.
        // EXCLUSIVE_INCLUSIVE means text appended at the end would also be halved.
        String distanceFormattedString = String.format("%s %s", distanceVal.value, distanceVal.unit);
        int blankIdx = distanceFormattedString.indexOf(" ");
        int strLen = distanceFormattedString.length();
        SpannableString ssDistance = new SpannableString(distanceFormattedString);
        ssDistance.setSpan(new RelativeSizeSpan(0.5f), blankIdx, strLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        distanceTV.setText(ssDistance);

        // The whole interval list is charted, with the selected index highlighted.
        chartView.setDailyGraph(intervals, false);
        chartView.setHighlightIndex(selectedIntervalIndex);
    }

    public Uri getViewAsImage() {
        // Captures the view's current rendering through the drawing cache, which is disabled again
        // after the JPEG is written.
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        Bitmap bitmap = this.getDrawingCache();
        File imageFolder = new File(getContext().getCacheDir(), "shareImages");
        try {
            if (!imageFolder.exists()) {
                imageFolder.mkdirs();
            }
            // Each call overwrites the same file, image.jpg in shareImages under the cache
            // directory, at JPEG quality 90.
            FileOutputStream stream = new FileOutputStream(imageFolder + "/image.jpg");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();

        } catch (IOException e) {
            // On IOException the error is only logged, and a Uri for the file is still returned
            // below.
            Timber.e(e);
        }
        this.setDrawingCacheEnabled(false);
        File newFile = new File(imageFolder, "image.jpg");
        // getUriForFile needs a FileProvider with this authority whose paths cover the cache
        // directory, or it throws IllegalArgumentException.
        return FileProvider.getUriForFile(getContext(), "com.melvetor.stepsapp.provider", newFile);
    }
}
