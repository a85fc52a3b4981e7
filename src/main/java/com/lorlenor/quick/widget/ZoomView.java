/*
 * Scales the drawing of all rows around the latest pinch focus point, between 1x and 3x.
 * Single-finger touches still reach the list and scroll it.
 */
package com.lorlenor.quick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

/**
 * A ListView whose rows zoom in and out with a pinch, around the point between the fingers.
 */
public class ZoomView extends ListView {
    private static final float MAX_SCALE = 3f;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float pivotX;
    private float pivotY;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by the gesture's factor and clamps it. At 2.5, a
                // factor of 1.5 would give 3.75, which is held at 3; shrinking stops at 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                pivotX = detector.getFocusX();
                pivotY = detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        // Pinch events and multi-finger events are consumed, so the list neither scrolls nor
        // clicks during a zoom.
        if (scaleDetector.isInProgress() || ev.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep the scale from affecting drawing done after the children.
        canvas.save();
        canvas.scale(scale, scale, pivotX, pivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
