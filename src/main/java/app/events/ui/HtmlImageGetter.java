/*
 * Resolves img sources in Html text as emoticon strings and returns the matching drawable, sized
 * to fixed message icon dimensions.
 */
package app.events.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

public class HtmlImageGetter implements Html.ImageGetter {

    public Context context;

    public int iconWidth;
    public int iconHeight;

    public HtmlImageGetter(Context context) {

        this.context = context;
        // Both sizes are read once here, in pixels, from dimension resources.
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_width);
        iconHeight = this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_height);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Drawable getDrawable(String source) {

        try {
            // Unknown text makes getIcon throw; the catch logs the error and returns null instead
            // of a drawable.
            int iconId = EmotIcons.getIcon(source);

            Drawable img = context.getResources().getDrawable(iconId);
            // Every icon gets these same bounds, whatever its intrinsic size.
            img.setBounds(0, 0, iconWidth, iconHeight);
            return img;
        }
        catch (Exception e) {
            String msg = "EmotIconsImageGetter error: " + e;
            AppLogger.log.error(msg);
            return null;
        }
    }
}
