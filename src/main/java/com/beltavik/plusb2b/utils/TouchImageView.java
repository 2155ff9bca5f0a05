/*
 * All drawing goes through one Matrix. resetZoom fits and centres the drawable, a pinch posts a
 * scale about the fingers' focus, and a one-finger drag posts a translation. After each change
 * keepInView maps the image bounds and posts a correcting shift. zoom tracks the product of
 * applied factors relative to the fitted size, so limits are enforced on zoom before the matrix is
 * touched. Size changes and new drawables discard any zoom or pan.
 */
package com.beltavik.plusb2b.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view with pinch zoom and pan. Zoom 1 shows the whole image fitted and centred; the zoom
 * stays within [minZoom, maxZoom] and the image is kept from leaving the view.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix imageMatrix = new Matrix();
    private final PointF last = new PointF();
    /**
     * zoom is relative to the fitted scale, not the matrix's absolute scale. A 2000 px wide image
     * fitted into 500 px has matrix scale 0.25 at zoom 1.
     */
    private float minZoom = 1f, maxZoom = 3f, zoom = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamping the target before computing the factor keeps matrix and zoom in step.
                // For example, at zoom 2.8 with maxZoom 3 and a gesture factor of 1.2, newZoom is
                // 3 and the matrix is scaled by 3/2.8, about 1.07.
                float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
        setScaleType(ScaleType.MATRIX);
        resetZoom();
    }

    /**
     * Not checked against maxZoom or the current zoom. A zoom already outside a new limit stays
     * there until the next pinch.
     */
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    // Back to the whole image, fitted and centred (zoom 1)
    public void resetZoom() {
        zoom = 1f;
        imageMatrix.reset();
        Drawable drawable = getDrawable();
        float width = viewWidth(), height = viewHeight();
        // With no drawable, no positive intrinsic size or a view not yet measured, the matrix
        // stays identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            // The smaller ratio keeps the whole image visible. For example, a 1000x500 drawable in
            // a 400x400 area gets min(0.4, 0.8) = 0.4, is drawn 400x200, and is moved down (400 -
            // 200) / 2 = 100.
            float scale = Math.min(width / drawable.getIntrinsicWidth(), height / drawable.getIntrinsicHeight());
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2, (height - drawable.getIntrinsicHeight() * scale) / 2);
        }
        // Applied even when nothing was fitted, so an earlier zoomed matrix never lingers.
        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // called by the super constructor too, before this class's fields are set
        if (scaleDetector != null)
            resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize drops any zoom or pan.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so isInProgress below already reflects this
        // event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only when zoomed. At zoom 1 the image is fitted, and keepInView
                // would centre it back anyway.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    imageMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInView();
                }
                // last is updated even when nothing moved, so a pan that starts after a pinch does
                // not jump by the pinch's motion.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the pan goes on from the finger that stays
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        // a zoomed image (or a pinch) keeps the touches; otherwise a pager may swipe
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        // Returning true claims the whole gesture, so the moves after ACTION_DOWN keep arriving
        // here.
        return true;
    }

    // Centres the image on an axis where it is smaller than the view, else stops it at the edges
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // bounds now hold the image rectangle in view coordinates after the current scale and
            // translation.
            imageMatrix.mapRect(bounds);
            imageMatrix.postTranslate(shift(bounds.left, bounds.right, viewWidth()), shift(bounds.top, bounds.bottom, viewHeight()));
        }
        setImageMatrix(imageMatrix);
    }

    private static float shift(float start, float end, float size) {
        // For example, with size 400: an image spanning 50..350 (300 wide) moves by (400 - 300) /
        // 2 - 50 = 0. One spanning 100..900 gets -100, so its left edge meets 0. One spanning
        // -600..200 gets 200, so its right edge meets 400.
        if (end - start <= size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }

    private float viewWidth() {
        // Padding is excluded, so fitting and clamping use only the content area.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
