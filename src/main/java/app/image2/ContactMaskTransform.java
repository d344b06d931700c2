/*
 * Masks an image loader bitmap with a contact mask drawable and lays a frame drawable over it.
 * process stretches the mask to the source size in a new ARGB bitmap, composites the source into
 * it, then draws the frame on top. Both drawables load through the stored context.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.cloudphone.xwebphone.R;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class ContactMaskTransform implements BitmapProcessor
{

  public Context context;

  public ContactMaskTransform(Context context)
  {
    this.context = context;
  }

  @Override public Bitmap process(Bitmap origin)
  {
    Bitmap frame = null;
    Bitmap result = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
    Drawable maskDrawable = context.getResources().getDrawable(R.drawable.ic_select_picture_contact_mask);
    maskDrawable.setBounds(0, 0, origin.getWidth(), origin.getHeight());
    Canvas canvas = new Canvas(result);
    maskDrawable.draw(canvas);

    Paint paint = new Paint();
    paint.setAntiAlias(false);
    // SRC_IN keeps source colour only where the mask already has pixels and takes alpha from the
    // mask, so transparent mask areas stay transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    Rect rect = new Rect(0, 0, origin.getWidth(), origin.getHeight());
    canvas.drawBitmap(origin, rect, rect, paint);

    Drawable frameDrawable = context.getResources().getDrawable(R.drawable.ic_select_picture_contact_frame);
    frame = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas frameCanvas = new Canvas(frame);
    frameDrawable.setBounds(0, 0, origin.getWidth(), origin.getHeight());
    frameDrawable.draw(frameCanvas);
    // A fresh default paint uses source-over, so the frame covers the masked image rather than
    // being clipped by it.
    canvas.drawBitmap(frame, rect, rect, new Paint());

    return result;
  }
}
