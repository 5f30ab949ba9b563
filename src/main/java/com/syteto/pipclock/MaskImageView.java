/*
 * The three bitmaps, the drag offsets and the zoom together define the composed image;
 * setMaskWithImageAndFrame resets the gesture state and compose rebuilds a fresh bitmap from all
 * of them after every drag or pinch step. compose needs photo, mask and frame set, so
 * setMaskWithImageAndFrame must come before any gesture, and touches are ignored until a photo
 * exists and setTransformation(true) is called.
 */
package com.syteto.pipclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a photo cut to a mask's shape with a frame drawn on top, as one BitmapDrawable the size
 * of the mask. With transformation on, a drag moves the photo inside the mask and a pinch scales
 * it.
 */
public class MaskImageView extends ImageView {

    Bitmap photo, mask, frame;
    boolean transformation;
    /**
     * Offsets are touch deltas in view pixels added directly to the photo's position in mask
     * pixels; zoom multiplies the cover scale computed in compose.
     */
    float offsetX, offsetY, lastX, lastY, zoom = 1f;
    ScaleGestureDetector scaleDetector;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors compound, so two pinches of 1.5 and 2 leave zoom at 3.
                zoom *= detector.getScaleFactor();
                compose();
                return true;
            }
        });
    }

    public void setMaskWithImageAndFrame(Bitmap photo, Bitmap mask, Bitmap frame) {
        this.photo = photo;
        this.mask = mask;
        this.frame = frame;
        offsetX = offsetY = 0;
        zoom = 1f;
        compose();
    }

    public void setTransformation(boolean transformation) {
        this.transformation = transformation;
    }

    /** The photo covers the mask, centred, then moved and scaled by the user's gestures. */
    private void compose() {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The larger of the two ratios makes the photo cover the whole mask; a 400 by 400 mask and
        // a 200 by 100 photo give max(2, 4) = 4, an 800 by 400 photo shifted by -200 in x to
        // centre it.
        float scale = zoom * Math.max((float) mask.getWidth() / photo.getWidth(), (float) mask.getHeight() / photo.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((mask.getWidth() - photo.getWidth() * scale) / 2 + offsetX, (mask.getHeight() - photo.getHeight() * scale) / 2 + offsetY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, matrix, paint);
        // DST_IN keeps the photo only where the mask is opaque, weighted by the mask's alpha, so
        // the result takes the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        // The frame is drawn after masking so that it is not cut by the mask.
        canvas.drawBitmap(frame, 0, 0, null);
        setImageBitmap(result);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!transformation || photo == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Only single-pointer moves translate, so a pinch scales without also dragging the photo.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            offsetX += event.getX() - lastX;
            offsetY += event.getY() - lastY;
            compose();
        }
        // Recorded on every event, DOWN included, so the first MOVE measures from the touch point
        // rather than an old position.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
