/*
 * Pinch gestures reach onScale through a ScaleGestureDetector. Each call updates the running zoom
 * in scale and applies that step to a shared Matrix, centred on the pinch focus. The view uses
 * MATRIX mode only while it is zoomed. onTouchEvent gives every event to the detector first.
 */
package com.brarolia.ptx.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片（1~4 倍），缩回 1 倍时恢复居中显示
 */
public class ZoomImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector detector;
    private float scale = 1f;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the new total zoom, then divides by the old total to get this step's
                // factor: at scale 3.5 with a gesture factor of 1.5, 5.25 is capped to 4, so the
                // factor is about 1.14.
                float factor = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                scale *= factor;
                if (getScaleType() != ScaleType.MATRIX) {
                    // Seeds the matrix from the FIT_CENTER drawing, so the first zoom starts from
                    // the fitted image rather than from the top-left.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                if (scale == 1f) {
                    // Going back to FIT_CENTER drops any pan left in the matrix, so the image is
                    // centred again.
                    setScaleType(ScaleType.FIT_CENTER);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return detector.isInProgress() || super.onTouchEvent(event);
    }
}
