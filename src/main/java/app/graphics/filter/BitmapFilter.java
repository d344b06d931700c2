/*
 * Declares a keyed bitmap transformation: a key plus an apply step.
 */
package app.graphics.filter;

import android.graphics.Bitmap;

public interface BitmapFilter {
	String key();

    Bitmap apply(Bitmap img);
}
