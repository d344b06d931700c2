/*
 * Displays the full-size avatar of the fragment's found user after loadContact's download thread
 * posts this task to the fragment's handler. It reads the login's .jpg from the avatars folder of
 * hidden storage, decodes it and sets it into the fragment's avatar view, with a fallback icon
 * when opening or decoding fails.
 */
package app.contacts.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cloudphone.xwebphone.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import unique.packagename.features.search.FoundUser;
import unique.packagename.util.StorageUtils;
import app.logging.AppLogger;

public class FullSizeAvatarTask implements Runnable {
    public final ContactInfoFragment fragment;

    public FullSizeAvatarTask(ContactInfoFragment contactInfoFragment) {
        this.fragment = contactInfoFragment;
    }

    @Override
    public void run() {
        // foundUser must be non-null; loadContact posts this task only when it is.
        FoundUser fu = fragment.foundUser;
        Context fragmentActivity = fragment.getActivity();
        ImageView avatarView = fragment.avatarView;
        String path = StorageUtils.getHiddenStoragePath("avatars/") + fu.login + ".jpg";
        try {
            avatarView.setBackgroundDrawable(fragmentActivity.getResources().getDrawable(R.drawable.avatar_bg_circle));
            AppLogger.log.debug("xxx trying to load avatar in full size");

            FileInputStream in = new FileInputStream(path);
            Bitmap bitmap;
            try {
                // The stream is closed in finally whether or not decoding succeeds, and errors
                // from close are ignored.
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in));
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            // A file that exists but does not decode gives a null bitmap, so the generic contact
            // icon is shown on the avatar background colour.
            if (bitmap == null) {
                Context context = avatarView.getContext();
                avatarView.setImageResource(R.drawable.ic_list_contact);
                avatarView.setBackgroundColor(context.getResources().getColor(R.color.avatar_bg));
            } else {
                avatarView.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            // A missing file shows the round contact icon instead and logs the error.
            avatarView.setImageDrawable(fragmentActivity.getResources().getDrawable(R.drawable.ic_contact_round));
            AppLogger.log.error("FoundUser error loading avatar", e);
        }
    }
}
