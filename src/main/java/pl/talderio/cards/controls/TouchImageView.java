/*
 * Keeps one Matrix that maps the drawable onto the view. fitImage resets it to a centred fit
 * whenever a drawable is set or the view's size changes, and the scale detector's callback
 * multiplies it as a pinch goes on. mZoom tracks the zoom relative to that fit, so each pinch step
 * is clamped to stay between the fit and MAX_ZOOM times it. Every touch event goes to the
 * detector, so a pinch is the only gesture the view answers.
 */
package pl.talderio.cards.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view and zooms it with a pinch, between the fitted size
 * and four times that.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total zoom: at mZoom 3 with a step factor of 2 the product 6
                // becomes 4, and at mZoom 1 a factor of 0.5 stays at 1.
                float zoom = Math.max(1f, Math.min(mZoom * detector.getScaleFactor(), MAX_ZOOM));
                // Only the ratio to the old zoom is applied, because postScale multiplies the
                // matrix already in place; in the first example that ratio is 4/3, and it is 1
                // whenever the clamp holds the zoom.
                float factor = zoom / mZoom;
                mZoom = zoom;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // The constructor of ImageView may set a drawable before the matrix exists.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mZoom = 1f;
        // CENTER scales by the smaller of the two ratios and centres the result, so a 300x100
        // image in a 600x400 view is scaled by min(2, 4) = 2 and centred vertically.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mScaleDetector.onTouchEvent(event);
    }
}
