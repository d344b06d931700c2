// Stand-in for CropImageView of the SimpleCropView library (com.isseiaoki, not served by Maven
// Central): an image view whose crop frame, while cropping is enabled, can be dragged by its
// corners; getCroppedBitmap cuts the shown bitmap to that frame.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Only FREE exists here, while SimpleCropView also offers fixed-ratio and circle modes.
 */
public class CropImageView extends AppCompatImageView {
    public enum CropMode { FREE }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private boolean cropEnabled = true;
    private CropMode cropMode = CropMode.FREE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(4);
    }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        frame.setEmpty();
        invalidate();
    }

    /**
     * The mode is stored but never read, so the frame always stays free-form.
     */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropEnabled) {
            if (frame.isEmpty()) {
                frame.set(imageRect());
            }
            canvas.drawRect(frame, framePaint);
        }
    }

    /**
     * Only the edges nearest the touch move, while SimpleCropView also lets the whole frame be
     * dragged from inside it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled || frame.isEmpty()) {
            return super.onTouchEvent(event);
        }
        RectF bounds = imageRect();
        float x = Math.max(bounds.left, Math.min(event.getX(), bounds.right));
        float y = Math.max(bounds.top, Math.min(event.getY(), bounds.bottom));
        // The nearest corner follows the finger.
        if (Math.abs(x - frame.left) < Math.abs(x - frame.right)) frame.left = Math.min(x, frame.right - 1);
        else frame.right = Math.max(x, frame.left + 1);
        if (Math.abs(y - frame.top) < Math.abs(y - frame.bottom)) frame.top = Math.min(y, frame.bottom - 1);
        else frame.bottom = Math.max(y, frame.top + 1);
        invalidate();
        return true;
    }

    public Bitmap getCroppedBitmap() {
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) d).getBitmap();
        if (frame.isEmpty()) {
            return source;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF r = new RectF(frame);
        r.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(r);
        int left = Math.max(0, (int) r.left), top = Math.max(0, (int) r.top);
        int width = Math.min(source.getWidth() - left, (int) r.width());
        int height = Math.min(source.getHeight() - top, (int) r.height());
        return width > 0 && height > 0 ? Bitmap.createBitmap(source, left, top, width, height) : source;
    }
}
