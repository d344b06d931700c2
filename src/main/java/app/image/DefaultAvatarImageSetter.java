/*
 * Fallback that shows the contact list icon on the avatar background colour, both taken from the
 * app's resources.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.cloudphone.xwebphone.R;

public class DefaultAvatarImageSetter extends AvatarImageSetter
{
    @Override
    public void setFallback(ImageView view)
    {
        Context c = view.getContext();
        view.setImageResource(R.drawable.ic_list_contact);
        view.setBackgroundColor(c.getResources().getColor(R.color.avatar_bg));
    }
}
