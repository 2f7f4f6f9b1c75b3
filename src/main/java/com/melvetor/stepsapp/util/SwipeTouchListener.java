/*
 * Drives a three-view carousel from touch input. The active view follows the finger horizontally,
 * and a side view slides in beside it and grows as the active view shrinks. setSwipeViews must
 * supply all three views, and setOnSwipeListener a listener, before the first touch, because
 * onTouch and the threshold logic use them without null checks. During a drag, crossing half the
 * swipe width reports onSwipeStarted, and falling back reports the opposite direction. On release
 * the views either snap back or complete the swipe; completion rotates the views so the side view
 * becomes active, then fires onSwipeCompleted, with directions and side views mirrored in
 * right-to-left locales.
 */
package com.melvetor.stepsapp.util;

import android.view.MotionEvent;
import android.view.View;

import app.util.AppStateKt;

public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Set on ACTION_DOWN to the view's x minus the finger's raw x, so adding it to later raw x
     * values keeps the grabbed point under the finger.
     */
    private float touchOffsetX;
    /**
     * Last progress measured in ACTION_MOVE as the view's x divided by swipeWidth; on release,
     * finishSwipe decides from it whether to snap back or complete.
     */
    private float swipeProgress;
    private float swipeWidth;
    private View activeView;
    private View leftView;
    private View rightView;
    // bit 8: swiping to the right is allowed, bit 4: swiping to the left is allowed
    private int allowedDirections = 12;

    /**
     * Half of the absolute progress, used both to shrink the active view and to grow the side
     * view.
     */
    private float swipeMagnitude = 0.0f;
    /**
     * Magnitude last applied as a scale; a jump of 0.2 or more past it skips scaling for that
     * event.
     */
    private float lastScale = 0.0f;
    private boolean locked = false;
    /**
     * Together with lastDirection this makes checkDirectionThreshold report each crossing of the
     * ±0.5 threshold once; both are cleared after every release.
     */
    private boolean directionTriggered = false;
    private SwipeDirection lastDirection;

    private OnSwipeListener swipeListener;

    /**
     * swipeWidth is the travel for a full swipe and the offscreen offset of parked side views;
     * every progress value is divided by it, so it must be nonzero.
     */
    public SwipeTouchListener(float swipeWidth) {
        this.swipeWidth = swipeWidth;
    }

    /**
     * Moves the side view that matches the drag direction without changing any scale: the left
     * view for a rightward drag, swapped in right-to-left locales. Side views are GONE while
     * parked, so any nonzero progress makes the chosen one visible.
     */
    private void translateSwipe(float progress) {
        // swiping progress: (-1 ... 0 ... +1)
        boolean isSwipingRight = progress > (float) 0;
        // update the active swipe view
        View v = isSwipingRight ? leftView : rightView;
        if (AppStateKt.isRtlLocale()) {
            v = isSwipingRight ? rightView : leftView;
        }
        positionView(v, progress);
        if (progress != 0 && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same positioning as translateSwipe, then scales the side view up from 0.6 by the magnitude;
     * at progress 0.5 the magnitude is 0.25, giving the side view 0.85 while the active view is at
     * 0.75.
     */
    private void updateSwipeScale(float progress, float swipeScale) {
        // swiping progress: (-1 ... 0 ... +1)
        boolean isSwipingRight = progress > 0;
        // update the active swipe view
        View v = isSwipingRight ? leftView : rightView;
        if (AppStateKt.isRtlLocale()) {
            v = isSwipingRight ? rightView : leftView;
        }
        positionView(v, progress);
        if (progress != 0 && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
        float scaleXY = 0.6f + swipeScale;
        v.setScaleX(scaleXY);
        v.setScaleY(scaleXY);
    }

    /**
     * Starts from the parked position on the side the view enters from and shifts it by progress
     * times swipeWidth. With width 1000 and progress 0.3 the left view lands at -700, and with
     * -0.3 the right view lands at 700, so it stays adjacent to the active view.
     */
    private void positionView(View v, float progress) {
        float x = progress > (float) 0 ? -swipeWidth : swipeWidth;
        // translate view
        x += progress * swipeWidth;
        v.setX(x);
    }

    /**
     * A release below 5 percent of the width undoes the swipe; anything further completes it and
     * rotates the three views.
     */
    private void finishSwipe(View v, float swipeProgress) {
        float delta = Math.abs(swipeProgress);

        SwipeDirection swipeDirection;
        if (swipeProgress > 0) {
            swipeDirection = SwipeDirection.fromLeftToRight;
        } else {
            swipeDirection = SwipeDirection.fromRightToLeft;
        }
        View backView = (swipeDirection == SwipeDirection.fromLeftToRight) ? leftView : rightView;
        if (AppStateKt.isRtlLocale()) {
            backView = (swipeDirection == SwipeDirection.fromLeftToRight) ? rightView : leftView;
        }

        if (delta < (float) 0.05) {
            // Snap-back time is proportional to the distance, for example 0.04 gives 12 ms, and
            // the side view returns to its parked offscreen position.
            long duration = (long) ((float) 300 * delta);
            v.animate()
                    .x(0.0f)
                    .setDuration(duration)
                    .start();
            backView.animate()
                    .x((swipeDirection == SwipeDirection.fromLeftToRight) ? -swipeWidth : swipeWidth)
                    .setDuration(duration)
                    .start();
        } else {
            if (swipeDirection.equals(SwipeDirection.fromLeftToRight)) {
                // Forces the start report for a release between 0.05 and 0.5 that never crossed
                // the drag threshold; if a report already fired, the triggered flag stops a second
                // one.
                checkDirectionThreshold(0.6f);
            } else {
                checkDirectionThreshold(-0.6f);
            }
            float targetX = (float) ((swipeDirection == SwipeDirection.fromLeftToRight) ? 1 : -1) * swipeWidth;
            // Progress can pass 1 if the finger drags beyond swipeWidth; clamping keeps the
            // remaining-distance duration from going negative, for example delta 0.7 gives 90 ms.
            if (delta > 1) {
                delta = 1;
            }
            long duration = (long) ((float) 300 * (1 - delta));
            v.animate()
                    .x(targetX)
                    .setDuration(duration)
                    .start();
            backView.animate()
                    .x(0.0f)
                    .setDuration(duration)
                    .start();

            // Touch on the outgoing view stops now. The listener moves to the incoming view only
            // after the animations, scheduled at 1.1 times their duration so they have ended.
            v.setOnTouchListener(null);
            View finalBackView = backView;
            SwipeDirection finalSwipeDirection = swipeDirection;
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalBackView.setOnTouchListener(SwipeTouchListener.this);
                    if (!AppStateKt.isRtlLocale()) {
                        if (finalSwipeDirection == SwipeDirection.fromLeftToRight) {
                            // Views rotate as a ring: after a rightward swipe the old right view
                            // is parked on the left, the swiped view on the right, and the old
                            // left view becomes active. rightView is read here before
                            // placeRightView overwrites it, so these two calls can't be swapped.
                            placeLeftView(rightView);
                            placeRightView(v);
                            activeView = finalBackView;
                            resetScale(v);
                        } else {
                            placeRightView(leftView);
                            placeLeftView(v);
                            activeView = finalBackView;
                            resetScale(v);
                        }
                    } else {
                        if (finalSwipeDirection == SwipeDirection.fromRightToLeft) {
                            placeLeftView(rightView);
                            placeRightView(v);
                            activeView = finalBackView;
                            resetScale(v);
                        } else {
                            placeRightView(leftView);
                            placeLeftView(v);
                            activeView = finalBackView;
                            resetScale(v);
                        }
                    }
                    // onSwipeCompleted receives the mirrored direction in right-to-left locales,
                    // matching what notifySwipe reported at the start.
                    if (AppStateKt.isRtlLocale()) {
                        if (finalSwipeDirection == SwipeDirection.fromLeftToRight) {
                            swipeListener.onSwipeCompleted(SwipeDirection.fromRightToLeft);
                        } else {
                            swipeListener.onSwipeCompleted(SwipeDirection.fromLeftToRight);
                        }
                    } else {
                        swipeListener.onSwipeCompleted(finalSwipeDirection);
                    }
                }
            }, (long) (duration * 1.1));
        }
    }

    private void notifySwipe(SwipeDirection direction){
        if(AppStateKt.isRtlLocale())
            direction = (direction == SwipeDirection.fromLeftToRight) ?
                    SwipeDirection.fromRightToLeft : SwipeDirection.fromLeftToRight;
        swipeListener.onSwipeStarted(direction);
    }

    private void resetScale(View sender) {
        sender.setScaleX(1.0f);
        sender.setScaleY(1.0f);
    }

    /**
     * Parking hides the view offscreen at minus swipeWidth; the drag code makes it visible again
     * once progress is nonzero.
     */
    private void placeLeftView(View v) {
        leftView = v;
        leftView.setX(-swipeWidth);
        leftView.setVisibility(View.GONE);
    }

    private void placeRightView(View v) {
        rightView = v;
        rightView.setX(swipeWidth);
        rightView.setVisibility(View.GONE);
    }

    /**
     * While locked, onTouch returns false without moving anything, so the event is not consumed.
     */
    public void disable() {
        locked = true;
    }

    public void enable() {
        locked = false;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getActiveView() {
        return activeView;
    }

    public View getRightView() {
        return rightView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pins the view vertically on every event, locked or not.
        v.setY(0);
        if (locked) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = v.getX() - event.getRawX();
                swipeProgress = 0.0f;
                swipeMagnitude = 0.0f;
                lastScale = 0.0f;
                // Side views start each drag at 0.6, the base scale that updateSwipeScale grows
                // them from.
                leftView.setScaleX(0.6f);
                leftView.setScaleY(0.6f);
                rightView.setScaleX(0.6f);
                rightView.setScaleY(0.6f);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // finishSwipe runs before the threshold state is cleared, so its forced threshold
                // check can still see whether a start was already reported.
                finishSwipe(v, swipeProgress);
                leftView.setScaleX(1);
                leftView.setScaleY(1);
                rightView.setScaleX(1);
                rightView.setScaleY(1);
                directionTriggered = false;
                lastDirection = null;
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                // Read from the view's position before this event's translation is applied, so
                // progress trails the finger by one event.
                swipeProgress = v.getX() / swipeWidth; // range -1..1
                checkDirectionThreshold(swipeProgress);

                // A move toward a side whose bit is not set is ignored, and the view stays where
                // it is.
                if ((x + touchOffsetX > 0 && (allowedDirections & 8) == 0) ||
                        (x + touchOffsetX < 0 && (allowedDirections & 4) == 0)) {
                    break;
                }
                if (swipeProgress > 0) {
                    swipeMagnitude = swipeProgress;
                } else if (swipeProgress < 0) {
                    swipeMagnitude = -swipeProgress;
                }
                // Halved so that a full-width drag gives 0.5, which puts the active view at scale
                // 0.5 and the side view at 1.1.
                swipeMagnitude = swipeMagnitude / 2;

                v.setTranslationX(x + touchOffsetX);
                // A magnitude jump of 0.2 or more in one event, for example from 0.1 to 0.35,
                // resets the side views to full size and only moves them; lastScale is left
                // unchanged.
                if (swipeMagnitude - lastScale < (float) 0.2) {
                    v.setScaleX(1 - swipeMagnitude);
                    v.setScaleY(1 - swipeMagnitude);
                    lastScale = swipeMagnitude;
                    updateSwipeScale(swipeProgress, swipeMagnitude);
                } else {
                    leftView.setScaleX(1);
                    leftView.setScaleY(1);
                    rightView.setScaleX(1);
                    rightView.setScaleY(1);
                    translateSwipe(swipeProgress);
                }
            // ACTION_MOVE falls through to here; every handled action returns true, so the touch
            // is consumed.
            default:
                return true;
        }
        return true;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setAllowedDirections(int allowedDirections) {
        this.allowedDirections = allowedDirections;
    }

    /**
     * Only the active view receives this listener. Outside right-to-left locales, the parameter
     * named right is stored as leftView and left is stored as rightView.
     */
    public void setSwipeViews(View active, View right, View left) {
        this.activeView = active;
        if (AppStateKt.isRtlLocale()) {
            this.leftView = left;
            this.rightView = right;
        } else {
            this.leftView = right;
            this.rightView = left;
        }
        activeView.setOnTouchListener(this);
    }

    /**
     * Reports a direction once when progress crosses beyond ±0.5 and reports the reverse after it
     * drops back inside. For example, dragging right to 0.6 reports left-to-right; going back to
     * 0.3 reports right-to-left and stores it as lastDirection, so passing 0.5 again reports
     * left-to-right anew.
     */
    private void checkDirectionThreshold(float swipeProgress){
        SwipeDirection direction;
        if(swipeProgress > 0){
            direction = SwipeDirection.fromLeftToRight;
        }
        else{
            direction = SwipeDirection.fromRightToLeft;
        }

        if(swipeProgress > 0.5f || swipeProgress < -0.5f){
            if(!directionTriggered && !direction.equals(lastDirection)){
                notifySwipe(direction);
                directionTriggered = true;
                lastDirection = direction;
            }
        }
        else if((swipeProgress < 0.5f || swipeProgress > -0.5f) && directionTriggered){
            SwipeDirection reverseDirection = SwipeDirection.fromLeftToRight;
            if(direction.equals(SwipeDirection.fromLeftToRight)){
                reverseDirection = SwipeDirection.fromRightToLeft;
            }
            notifySwipe(reverseDirection);
            directionTriggered = false;
            lastDirection = reverseDirection;
        }
    }

    public enum SwipeDirection {
        fromLeftToRight,
        fromRightToLeft;
    }

    public interface OnSwipeListener {
        void onSwipeStarted(SwipeDirection direction);

        void onSwipeCompleted(SwipeDirection direction);
    }
}
