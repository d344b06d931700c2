/*
 * Puts a bitmap on an ImageView, or calls the subclass fallback when the bitmap is null; the
 * return value tells which path ran.
 */
package app.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

@Deprecated
public abstract class AvatarImageSetter
{
    public abstract void setFallback(ImageView v);
    
    public boolean applyBitmap(ImageView v, Bitmap b)
    {
        if (b == null)
        {
            setFallback(v);
            return false;
        }
        else
        {
            v.setImageBitmap(b);
            return true;
        }
    }
}
