package com.mirivia.solitaire.util;

import android.view.MotionEvent;
import android.view.View;

// Captures touch gestures and converts the information to onTap, onDragStart, onDrag and onDragEnd callbacks
public abstract class GestureTouchListener implements View.OnTouchListener {

    // State used for gesture detection
    private int touchSlop = 20;
    /**
     * The down point is kept for the whole gesture so the slop check always measures from where
     * the touch began.
     */
    private int downX;
    private int downY;
    private boolean dragging;

    protected abstract void onTap(int x, int y);

    protected void onDragStart(int x, int y) {}

    protected void onDrag(int x, int y) {}

    protected void onDragEnd() {}

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        boolean result = false;

        // getAction is not masked, so multi-touch pointer events fall through and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Just save the down point
                downX = x;
                downY = y;
                result = true;
                break;
            // A release without crossing the slop counts as a tap at the release point, not at the
            // down point.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    onDragEnd();
                } else {
                    onTap(x, y);
                }
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A drag the system cancels ends there, so the next touch starts afresh.
                if (dragging) {
                    dragging = false;
                    onDragEnd();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Start a drag if finger is moved beyond touch slop
                boolean slopReached = Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop;
                if (!dragging && slopReached) {
                    dragging = true;
                    // The drag starts from the original down point, so the first onDrag delta
                    // covers the full slop distance.
                    onDragStart(downX, downY);
                }
                if (dragging) {
                    onDrag(x, y);
                }
                result = true;
                break;
        }
        return result;
    }
}
