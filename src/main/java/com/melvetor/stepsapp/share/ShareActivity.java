/*
 * Runs the day-summary share screen: it renders a chosen day of the current week into a share
 * card, animates the card and its share buttons in, and sends the card image to another app
 * through a share intent or the SDK's ShareDialog. A vertical drag on the background shrinks and
 * moves the card, and on release the card either springs back or slides away and the activity
 * finishes. Taking a photo or picking one from the gallery leads to CustomShareActivity; the image
 * it returns replaces the rendered card for later shares. Results of external shares arrive in
 * onActivityResult under their request codes. They are logged through static state that the share
 * methods set before they launch.
 */
package com.melvetor.stepsapp.share;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.melvetor.stepsapp.R;
import com.melvetor.stepsapp.model.DayInterval;
import com.melvetor.stepsapp.view.ShareView;
import com.melvetor.stepsapp.view.chart.ChartConstants;

import app.util.UsageTracker;
import app.util.FeatureFlags;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import dialogs.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import imaging.RoundedCornersTransformation;

import appstate.PremiumActivity;

import timber.log.Timber;

import static app.util.ActivityLauncherKt.startForResultSafely;

public class ShareActivity
        extends PremiumActivity
        implements PicturePickerFragment.OnPicturePickerItemClick
{

    /**
     * Root view that the drag gesture translates and scales and that the dismiss animation slides
     * off screen.
     */
    private View shareViewContainer;
    public ShareView shareView;

    /**
     * Shown in place of shareView once a custom photo comes back from CustomShareActivity.
     */
    public ImageView customShareView;
    /**
     * Output target for the camera, later replaced by the edited image. While it is non-null,
     * every share button sends this image instead of rendering shareView.
     */
    private Uri imageUri;
    private ImageButton shareButton;
    private View backgroundView, buttonsContainer;
    /**
     * Set only while the buttons panel is fading out, so that further move events don't start the
     * fade again.
     */
    private boolean buttonsAnimating;

    /**
     * Static, so that onActivityResult can forward results to the callbacks registered by the
     * static shareToFacebook; a new one is created on every Facebook share.
     */
    private static CallbackManager callbackManager;
    private static String screenName = "SharingActivityView";

    //logging
    private static boolean photoShared;
    /**
     * Remembers which target the last intent share went to, because its outcome only arrives later
     * in onActivityResult under a shared request code.
     */
    private static UsageTracker.ShareMethod pendingShareTarget = UsageTracker.ShareMethod.NONE;
    /**
     * True only when the last share call came from this activity; shares started from other
     * activities are then not logged.
     */
    private static boolean insightsEnabled = false;

    /**
     * dayIndex is read back in onCreate, where -1 (the default when the extra is missing) means
     * the last day of the current week.
     */
    public static Intent getStartIntent(Activity activity, int dayIndex)
    {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("KEY_DAY", dayIndex);
        return intent;
    }

    /**
     * Filled in registration order after the intro delay, then drained by animateButtonsIn, so it
     * is empty once the buttons have appeared.
     */
    private ArrayList<Integer> shareButtonIds;
    /**
     * shareButtonOffset is the difference between the floating and regular button dimensions, both
     * read in onCreate.
     */
    int shareButtonSize, shareFloatingSize, shareButtonOffset;

    private int dayIndex;

    /**
     * Does nothing unless insightsEnabled is set. Otherwise it logs the target, whether a custom
     * photo was used and whether the share completed, then clears photoShared so the next share
     * starts unflagged.
     */
    private static void logShareResult(UsageTracker.ShareMethod shareTarget, boolean result)
    {
        if (insightsEnabled == false)
        {
            return;
        }
        Map map = new HashMap<>();
        map.put("photo", "" + photoShared);
        map.put("completed", "" + result);
        UsageTracker.logShare(shareTarget, screenName, UsageTracker.ContentType.ACTIVITY_SCREEN_FLOW, UsageTracker.Category.INSIGHTS,
                                 map);
        photoShared = false;
    }

    /**
     * Turns raw touch events on the background into the card drag: it tracks the offset from the
     * touch-down point and the total distance moved, and maps the offset onto scale and alpha.
     */
    private class TouchTracker
    {
        float downX = 0;
        float downY = 0;
        float lastX = 0;
        float lastY = 0;
        float deltaX = 0;
        float deltaY = 0;
        float totalDragDistance = 0;
        float maxDragDistance;
        float minDragDistance;
        float scale;

        // Short drags spring back, long drags close the screen
        private void finishGesture()
        {
            // With a background 1000px high, maxDragDistance is 1500. An offset of 300 gives scale
            // 0.8 and the card springs back, while 450 gives scale 0.7 and the screen is
            // dismissed. A tap moves less than 15px, so neither branch runs: scale stays 0 from
            // ACTION_DOWN, and the restore branch also requires at least 15px.
            if (!(scale < 0.8f) && !(totalDragDistance < 15))
                restoreSharePanel();
            else if (totalDragDistance > 15)
            {
                // deltaY is positive when the finger moved up, so the card leaves in the direction
                // it was dragged.
                dismissWithSlide(deltaY > 0);
            }
        }

        boolean handleTouch(MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Every gesture starts from zero offsets and a zero scale, so finishGesture
                    // treats a touch without any move as a tap.
                    deltaX = deltaY = totalDragDistance = 0;
                    lastX = downX = event.getX();
                    lastY = downY = event.getY();
                    // Limits are taken from the current background height at each touch-down, so
                    // they follow layout changes.
                    maxDragDistance = backgroundView.getHeight() * 1.5f;
                    minDragDistance = backgroundView.getHeight() / 5;
                    scale = 0;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    finishGesture();
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastX = event.getX();
                    // Java evaluates the left operand first, so this is the old lastY minus the
                    // new y (the step of this event), and lastY is updated in the same expression.
                    float ddy = lastY - (lastY = event.getY());
                    deltaX = (downX - lastX);
                    deltaY = (downY - lastY);
                    totalDragDistance += Math.abs(ddy);
                    // Scale falls linearly from 1 to a floor of 0.7. For example, deltaY 750 over
                    // maxDragDistance 1500 gives 1 - 0.5, which is clamped to 1 - 0.3 = 0.7.
                    scale = 1 - Math.min(0.3f, Math.max(0, Math.abs(deltaY) / maxDragDistance));
                    shareViewContainer.setTranslationY(-deltaY);
                    shareViewContainer.setScaleX(scale);
                    shareViewContainer.setScaleY(scale);
                    // The background stays 0.1 more transparent than the card, going from 0.9 down
                    // to 0.6 as the drag grows.
                    backgroundView.setAlpha(scale - 0.1f);
                    shareButton.setAlpha(scale);
                    // Dragging upward, or not at all, keeps the buttons shown with their alpha
                    // tied to the scale. Dragging downward fades them out once.
                    if (deltaY >= 0)
                    {
                        showButtonsPanel();
                        buttonsContainer.setAlpha(scale);
                    }
                    else if (buttonsContainer.getVisibility() == View.VISIBLE && buttonsAnimating == false)
                    {
                        // Fades the buttons over 400ms and hides them at the end, so
                        // showButtonsPanel later sees INVISIBLE and fades them back in.
                        buttonsContainer.animate().alpha(0).setDuration(400).setListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animation)
                            {
                                buttonsAnimating = true;
                            }
                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                buttonsContainer.setVisibility(View.INVISIBLE);
                                buttonsAnimating = false;
                            }
                            @Override
                            public void onAnimationCancel(Animator animation)
                            {
                            }
                            @Override
                            public void onAnimationRepeat(Animator animation)
                            {
                            }
                        });
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * An offset of zero leaves the card in place while the background fades, and the activity
     * finishes when that fade ends.
     */
    private void dismissShare()
    {
        animateDismiss(0);
    }

    /**
     * Slides the card 1.5 background heights away, far enough to leave the screen whichever way it
     * goes.
     */
    private void dismissWithSlide(boolean up)
    {
        float ddy = backgroundView.getHeight() * 1.5f;
        animateDismiss(up ? ddy : -1 * ddy);
    }

    private void onCloseClicked(View view)
    {
        finish();
    }

    private void capturePhoto()
    {
        // Without write permission it requests it under code 2, and onRequestPermissionsResult
        // calls this method again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
        else
        {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Strideline");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Share picture from Strideline");
            // Inserts an empty gallery entry first, so that the camera writes its photo to a known
            // Uri that onActivityResult case 1 then hands to CustomShareActivity.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startForResultSafely(this, intent, 1);
        }
    }

    private void animateDismiss(float ddy)
    {
        // The card is moved by -ddy, so a positive ddy slides it upward.
        shareViewContainer.animate().translationY(-ddy).setDuration(ChartConstants.ANIMATION_DURATION).withLayer();
        // finish() is tied to the end of the background fade, so the activity closes only after
        // the dismiss animation has played.
        backgroundView.animate().setDuration(ChartConstants.ANIMATION_DURATION).alpha(0).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                finish();
            }
            @Override
            public void onAnimationStart(Animator animator)
            {
            }
            @Override
            public void onAnimationCancel(Animator animator)
            {
            }
            @Override
            public void onAnimationRepeat(Animator animator)
            {
            }
        }).withLayer();
    }

    private void restoreSharePanel()
    {
        // Returns the card to the untransformed state it reached after the intro animation. The
        // background alpha matches the 0.95 set in onCreate.
        shareViewContainer.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).alpha(1).withLayer();
        backgroundView.setAlpha(0.95f);
        shareView.setAlpha(1);
        showButtonsPanel();
    }

    /**
     * Puts a button into the small, transparent start state from which animateShareButtonIn grows
     * it.
     */
    private void prepareShareButton(@IdRes int id)
    {
        View v = findViewById(id);
        v.setAlpha(0);
        v.setScaleX(0.2f);
        v.setScaleY(0.2f);
    }

    public void animateShareButtonIn(@IdRes int id)
    {
        findViewById(id).animate().alpha(1).scaleX(1).scaleY(1).withLayer();
    }

    private void showButtonsPanel()
    {
        // Also runs while a fade-out is in progress, so that an upward drag can bring the panel
        // back before it is hidden.
        if (buttonsContainer.getVisibility() == View.INVISIBLE || buttonsAnimating)
        {
            buttonsContainer.animate().alpha(1).setDuration(400).setListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {
                    // Alpha is reset to 0 before making the panel visible, so it doesn't flash at
                    // full opacity before the fade starts.
                    buttonsContainer.setAlpha(0);
                    buttonsContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            });
        }
    }

    /**
     * Builds photo content from the Uri and shows the SDK ShareDialog, but only if the dialog can
     * show photo content; otherwise nothing happens and no callback fires.
     */
    public static void shareToFacebook(Activity activity, Uri uri)
    {
        insightsEnabled = activity instanceof ShareActivity;
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(uri).build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo).build();


        ShareDialog shareDialog = new ShareDialog(activity);

        // Results reach these callbacks only through onActivityResult forwarding to
        // callbackManager, so the calling activity must do that forwarding.
        callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                Intent returnIntent = new Intent();
                // The steps result popup reads the count, as after the other share paths.
                if (activity instanceof ShareActivity)
                    returnIntent.putExtra("result_steps_count_extra", ((ShareActivity) activity).shareView.steps);
                activity.setResult(RESULT_OK, returnIntent);
                activity.finish();
                logShareResult(UsageTracker.ShareMethod.FACEBOOK, true);
            }

            @Override
            public void onCancel()
            {
                logShareResult(UsageTracker.ShareMethod.FACEBOOK, false);
            }

            @Override
            public void onError(FacebookException error)
            {
                // Every share error is reported to the user with the same message that the app is
                // not installed.
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setTitle(R.string.Error, null);
                builder.setMessage(R.string.facebook_not_installed, null, false, 2.0f);
                builder.setPositiveButton(android.R.string.ok, null, null);
                builder.show();
                logShareResult(UsageTracker.ShareMethod.FACEBOOK, false);
            }
        });

        if (ShareDialog.canShow(SharePhotoContent.class))
            shareDialog.show(content);
    }

    /**
     * Sends the image only, restricted to one package, with request code 1123. onActivityResult
     * treats that code as a success whatever the result code is.
     */
    public static void shareToInstagram(Activity activity, Uri uri)
    {
        insightsEnabled = activity instanceof ShareActivity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage("com.instagram.android");
        pendingShareTarget = UsageTracker.ShareMethod.INSTAGRAM;
        startForResultSafely(activity, Intent.createChooser(intent, "Share to"), 1123);
    }

    /**
     * No package is set, so the chooser lists every app that accepts a JPEG. The text is the
     * sharing_text string followed by a link on a new line.
     */
    public static void shareToMore(Activity activity, Uri uri)
    {
        insightsEnabled = activity instanceof ShareActivity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.sharing_text) + "\nhttps://link.strideline.example/get");
        pendingShareTarget = UsageTracker.ShareMethod.MORE;
        startForResultSafely(activity, Intent.createChooser(intent, "Share to"), 1122);
    }

    /**
     * Same text and image as shareToMore, limited to a single package. It shares request code 1122
     * with shareToMore and shareToWhatsapp, and pendingShareTarget tells their results apart.
     */
    public static void shareToTwitter(Activity activity, Uri uri)
    {
        insightsEnabled = activity instanceof ShareActivity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.sharing_text) + "\nhttps://link.strideline.example/get");
        intent.setPackage("com.twitter.android");
        pendingShareTarget = UsageTracker.ShareMethod.TWITTER;
        startForResultSafely(activity, Intent.createChooser(intent, "Share to"), 1122);
    }

    /**
     * Same text and image as shareToTwitter, limited to a different package, also under request
     * code 1122.
     */
    public static void shareToWhatsapp(Activity activity, Uri uri)
    {
        insightsEnabled = activity instanceof ShareActivity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.sharing_text) + "\nhttps://link.strideline.example/get");
        intent.setPackage("com.whatsapp");
        pendingShareTarget = UsageTracker.ShareMethod.WHATSAPP;
        startForResultSafely(activity, Intent.createChooser(intent, "Share to"), 1122);
    }

    private TouchTracker touchTracker = new TouchTracker();

    @Override
    protected void onCreate(Bundle state)
    {
        // Set before super.onCreate so that shares from this screen are logged even before any
        // share method has run.
        insightsEnabled = true;
        super.onCreate(state);
        dayIndex = getIntent().getIntExtra("KEY_DAY", -1);
        setContentView(R.layout.activity_share);

        shareViewContainer = findViewById(R.id.share_view_container);
        shareView = (ShareView) findViewById(R.id.share_view);

        customShareView = findViewById(R.id.custom_share_view);
        buttonsContainer = findViewById(R.id.buttons_container);
        (shareButton = (ImageButton) findViewById(R.id.button_share)).setImageResource(R.drawable.ic_close_24dp);
        shareButton.setOnClickListener(this::onCloseClicked);

        Resources res = getResources();
        shareButtonSize = (int) res.getDimension(R.dimen.share_btn_size);
        shareFloatingSize = (int) res.getDimension(R.dimen.share_fl_size);
        shareButtonOffset = shareFloatingSize - shareButtonSize;

        List<DayInterval> intervals = DayInterval.getCurrentWeek();

        // When no day was given, the last interval is used; with seven intervals in the week that
        // is index 6.
        if (dayIndex < 0)
            dayIndex = intervals.size() - 1;

        shareView.showInterval(intervals, dayIndex);

        shareView.loadBackground();

        backgroundView = findViewById(R.id.shareViewBackground);
        backgroundView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent ev)
            {
                return touchTracker.handleTouch(ev);
            }
        });
        backgroundView.setAlpha(0.95f);

        // The card starts invisible at 20% size and is grown by the delayed runnable below.
        shareViewContainer.setAlpha(0);
        shareViewContainer.setScaleX(0.2f);
        shareViewContainer.setScaleY(0.2f);

        prepareShareButton(R.id.share_facebook);
        prepareShareButton(R.id.share_instagram);
        prepareShareButton(R.id.share_twitter);
        prepareShareButton(R.id.share_whatsapp);
        prepareShareButton(R.id.share_more);
        prepareShareButton(R.id.capture_photo);

        // Intro sequence: after 400ms the card grows to full size, and 300ms later the buttons get
        // click listeners and appear. Taps before that do nothing.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (shareViewContainer != null)
                {
                    shareViewContainer.animate().alpha(1).scaleX(1).scaleY(1).withLayer();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Registration order sets the order in which the buttons appear,
                            // starting with Instagram and ending with the camera button.
                            shareButtonIds = new ArrayList<>();
                            registerShareButton(R.id.share_instagram);
                            registerShareButton(R.id.share_twitter);
                            registerShareButton(R.id.share_facebook);
                            registerShareButton(R.id.share_whatsapp);
                            registerShareButton(R.id.share_more);
                            registerShareButton(R.id.capture_photo);
                            animateButtonsIn(shareButtonIds);
                        }
                    }, 300);
                }
            }
        }, 400);

        findViewById(R.id.separator_top).setVisibility(View.INVISIBLE);
        findViewById(R.id.separator_bottom).setVisibility(View.INVISIBLE);

        // Logs one view event for this screen on each creation.
        UsageTracker.ContentType type = UsageTracker.ContentType.ACTIVITY_SCREEN_FLOW;
        Map<String, String> params = new HashMap<>();
        params.put(type.getTitle(), screenName);
        UsageTracker.logViewItem(screenName, type, UsageTracker.Category.INSIGHTS, params);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the picture picker when it is showing; otherwise it plays the dismiss
        // animation and finishes.
        PicturePickerFragment picturePickerFragment = (PicturePickerFragment) getSupportFragmentManager().findFragmentByTag("picture_picker_fragment");
        if (picturePickerFragment != null && picturePickerFragment.isVisible())
            picturePickerFragment.dismiss();
        else
            dismissShare();
    }

    /**
     * Animates the first button and recurses on the rest, consuming the list. With six buttons,
     * the first five start together and the last starts 100ms later, because only a list of
     * exactly one remaining button is delayed.
     */
    public void animateButtonsIn(ArrayList<Integer> buttons)
    {
        if (buttons.isEmpty())
            return;

        animateShareButtonIn(buttons.get(0));
        // get returns an Integer, so this calls remove(Object) and deletes that value rather than
        // an index.
        buttons.remove(buttons.get(0));

        if (buttons.size() == 1)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    animateButtonsIn(buttons);
                }
            }, 100);
        }
        else
        {
            animateButtonsIn(buttons);
        }
    }

    public void showPicturePicker()
    {
        PicturePickerFragment fragment = PicturePickerFragment.newInstance(this);
        fragment.show(getSupportFragmentManager(), "picture_picker_fragment");
    }

    /**
     * Each click renders shareView into an image unless a photo Uri is already set, then
     * dispatches on the button id. The camera button opens the picker instead of sharing.
     */
    public void registerShareButton(final int buttonId)
    {
        shareButtonIds.add(buttonId);
        ImageView imageView = (ImageView) findViewById(buttonId);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Uri shareUri;
                if (imageUri == null)
                    shareUri = shareView.getViewAsImage();
                else
                    shareUri = imageUri;

                switch (buttonId)
                {
                    case R.id.share_facebook:
                        shareToFacebook(ShareActivity.this, shareUri);
                        break;
                    case R.id.share_instagram:
                        shareToInstagram(ShareActivity.this, shareUri);
                        break;
                    case R.id.share_twitter:
                        shareToTwitter(ShareActivity.this, shareUri);
                        break;
                    case R.id.share_whatsapp:
                        shareToWhatsapp(ShareActivity.this, shareUri);
                        break;
                    case R.id.share_more:
                        shareToMore(ShareActivity.this, shareUri);
                        break;
                    case R.id.capture_photo:
                        showPicturePicker();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void takePicture()
    {
        capturePhoto();
    }

    @Override
    public void chooseFromDevice()
    {
        openGallery();
    }

    /**
     * Denied or empty results are ignored. A grant re-runs the action that asked for it: code 2
     * the camera and code 5 the gallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        switch (requestCode)
        {
            case 2:
            {
                capturePhoto();
                break;
            }
            case 5:
            {
                chooseFromDevice();
                break;
            }
        }
    }

    /**
     * Asks for read permission under code 5 first. Once it is granted, it opens a chooser for any
     * image with request code 4.
     */
    public void openGallery()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }
        else
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startForResultSafely(this, Intent.createChooser(intent, "Select Picture"), 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the share callback manager first, so Facebook results reach
        // their callbacks whatever their request code.
        if (callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode)
        {
            // Camera result: on success the photo written to imageUri goes to CustomShareActivity
            // together with the steps text.
            case 1:
            {
                if (resultCode == RESULT_OK)
                {
                    Intent intent = CustomShareActivity.createIntent(this, imageUri, shareView.stepsString);
                    startActivityForResult(intent, 3);
                }
                break;
            }
            case 3:
            {
                if (resultCode == RESULT_OK)
                {
                    photoShared = true;
                    // Closes the picker if it is still showing; otherwise this starts the dismiss
                    // animation.
                    onBackPressed();
                    if (data != null)
                    {
                        shareView.setVisibility(View.GONE);
                        customShareView.setVisibility(View.VISIBLE);

                        // From here on, share buttons send this edited image, since imageUri is no
                        // longer null.
                        imageUri = data.getParcelableExtra("result_image_uri_extra");
                        Drawable background = getResources().getDrawable(R.drawable.photo_sharing_male);
                        if (background != null)
                        {
                            int backgroundWidth = background.getIntrinsicWidth();

                            // Loads the image bypassing the memory cache and fits it into a square
                            // as wide as the placeholder drawable, only ever shrinking it, with
                            // rounded corners.
                            Picasso.get().load(imageUri).memoryPolicy(MemoryPolicy.NO_CACHE).resize(backgroundWidth, backgroundWidth).onlyScaleDown()
                                   .transform(new RoundedCornersTransformation(getResources().getDimensionPixelSize(R.dimen.share_view_corner_radius)))
                                   .into(customShareView);
                        }
                    }
                }
                break;
            }
            case 4:
            {
                // Gallery pick: failures while handing the image on are logged and the screen
                // stays open.
                if (resultCode == RESULT_OK && data != null)
                {
                    try
                    {
                        cropPickedImage(data);
                    }
                    catch (Exception e)
                    {
                        Timber.e(e);
                    }
                }
                break;
            }
            // The Instagram path sets a success result with the step count and logs a completed
            // share for any result code, but leaves the screen open.
            case 1123:
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result_steps_count_extra", shareView.steps);
                setResult(RESULT_OK, returnIntent);
                logShareResult(pendingShareTarget, true);
                break;
            }
            // On RESULT_OK the share counts as completed and the screen finishes with the step
            // count.
            case 1122:
            {
                if (resultCode == RESULT_OK)
                {
                    logShareResult(pendingShareTarget, true);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result_steps_count_extra", shareView.steps);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                else
                {
                    // A non-OK result still counts as completed when FeatureFlags.isPushFollower()
                    // returns true. Otherwise it is logged as not completed and the screen stays
                    // open with RESULT_CANCELED.
                    boolean result = false;
                    if (FeatureFlags.isPushFollower())
                    {
                        result = true;
                    }
                    logShareResult(pendingShareTarget, result);
                    Intent returnIntent = new Intent();
                    if (result)
                    {
                        returnIntent.putExtra("result_steps_count_extra", shareView.steps);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    else
                    {
                        setResult(RESULT_CANCELED, returnIntent);
                    }
                }
                break;
            }
        }
    }

    /**
     * Does nothing when the picker returned no Uri; otherwise it opens CustomShareActivity under
     * request code 3, like the camera path.
     */
    public void cropPickedImage(Intent data)
    {
        Uri inputImageUri = data.getData();
        if (inputImageUri != null)
        {
            Intent intent = CustomShareActivity.createIntent(this, inputImageUri, shareView.stepsString);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Zero animations turn off the system transition when the screen pauses or finishes.
        overridePendingTransition(0, 0);
    }
}
