package com.solbenix.utilities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells whether the last touch was a horizontal swipe, so that a list's
 * click handler can ignore the click that ends a swipe. It never consumes the touch.
 */
public class SwipeDetector implements View.OnTouchListener {
    /**
     * In pixels, as MotionEvent.getX reports them. More than 100 in either direction counts as a
     * swipe.
     */
    private static final int MIN_DISTANCE = 100;
    private float downX;
    private boolean swiped;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Each new touch starts unswiped, so the flag only describes the latest gesture.
                swiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > MIN_DISTANCE) swiped = true;
                break;
        }
        return false;
    }

    public boolean swipeDetected() {
        return swiped;
    }
}
