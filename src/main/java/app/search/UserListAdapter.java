/*
 * List adapter that draws search results as rows with an avatar and two text lines. The fragment
 * sets users directly and calls notifyDataSetChanged, and getCount treats a null list as empty.
 * getView reuses row views through ViewHolder tags and fills them by viewType: 1 leads with the
 * user name, 2 with the phone number, and any other value goes through bindUser with the full name
 * first. Each mode picks the second line from name, phone, email, then country. Users with an
 * avatar file get a cached thumbnail, and the rest get the default avatar.
 */
package app.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import unique.packagename.features.search.FoundUser;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class UserListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public ArrayList<FoundUser> users;
    /**
     * Chooses how getView fills a row: 1, 2, or any other value for bindUser; the search fragment
     * passes 1.
     */
    public int viewType;
    public AppImageLoader imageLoader;

    /**
     * Keeps a row's child views in the view's tag so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView avatar;
        public TextView firstRow;
        public TextView secondRow;

        public ViewHolder() {
        }
    }

    public UserListAdapter(Context context, int type) {
        this.viewType = type;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = AppImageLoader.getInstance();
    }

    /**
     * Every row reports id 0; the click handler works from the position instead.
     */
    public long getItemId(int position) {
        return 0;
    }

    public int getCount() {
        return this.users != null ? this.users.size() : 0;
    }

    public Object getItem(int index) {
        return this.users.get(index);
    }

    
    public View getView(int index, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // New rows are inflated without a parent, and recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.search_list_row, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.search_row_avatar);
            holder.firstRow = (TextView) view.findViewById(R.id.search_first_row);
            holder.secondRow = (TextView) view.findViewById(R.id.search_second_row);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        FoundUser user = this.users.get(index);
        switch (this.viewType) {
            case 1:
                holder.firstRow.setText(user.userName);
                holder.firstRow.setVisibility(View.VISIBLE);
                // First and last names are joined with a space, so two empty parts give " " and a
                // null part becomes the text "null"; the name wins whenever isBlankOrNull returns
                // false for that result, ahead of phone, email and country.
                String name = user.firstName + " " + user.lastName;
                if (!MessagingUtils.isBlankOrNull(name)) {
                    holder.secondRow.setText(name);
                    holder.secondRow.setVisibility(View.VISIBLE);
                } else if (!MessagingUtils.isEmptyString(user.phoneNumber)) {
                    holder.secondRow.setText(user.phoneNumber);
                    holder.secondRow.setVisibility(View.VISIBLE);
                } else if (!MessagingUtils.isEmptyString(user.email)) {
                    holder.secondRow.setText(user.email);
                    holder.secondRow.setVisibility(View.VISIBLE);
                } else {
                    // Country is the last fallback, and every branch makes the second line
                    // visible.
                    holder.secondRow.setText(user.country);
                    holder.secondRow.setVisibility(View.VISIBLE);
                }
                // Only users with a stored avatar file try the cached thumbnail; the others go
                // straight to the default avatar, and the joined name is passed along in both
                // cases.
                if (user.fileExist) {
                    loadAvatar(user.login, holder.avatar, name);
                    break;
                } else {
                    loadDefaultAvatar(holder.avatar, name);
                    break;
                }
            case 2:
                // Mode 2 leads with the phone number and leaves the first line's visibility as it
                // was on the reused row.
                holder.firstRow.setText(user.phoneNumber);
                String nameString = user.firstName + " " + user.lastName;
                if (!MessagingUtils.isBlankOrNull(nameString)) {
                    holder.secondRow.setText(nameString);
                    holder.secondRow.setVisibility(View.VISIBLE);
                } else if (!MessagingUtils.isEmptyString(user.phoneNumber)) {
                    holder.secondRow.setText(user.phoneNumber);
                    holder.secondRow.setVisibility(View.VISIBLE);
                } else if (!MessagingUtils.isEmptyString(user.email)) {
                    holder.secondRow.setText(user.email);
                    holder.secondRow.setVisibility(View.VISIBLE);
                } else {
                    holder.secondRow.setText(user.country);
                    holder.secondRow.setVisibility(View.VISIBLE);
                }
                if (user.fileExist) {
                    loadAvatar(user.login, holder.avatar, nameString);
                    break;
                } else {
                    loadDefaultAvatar(holder.avatar, nameString);
                    break;
                }
            case 3:
                bindUser(user, view, holder);
                break;
            default:
                bindUser(user, view, holder);
                break;
        }
        return view;
    }

    /**
     * Used for any viewType other than 1 and 2. The email goes on the second line and the first
     * line is cleared. A usable name moves to the first line; otherwise the second line is
     * overwritten by phone, email or country in that order, and the first line stays empty.
     */
    public final View bindUser(FoundUser user, View view, ViewHolder holder) {
        holder.secondRow.setText(user.email);
        holder.firstRow.setText("");
        String name = user.firstName + " " + user.lastName;
        if (!MessagingUtils.isBlankOrNull(name)) {
            holder.firstRow.setText(name);
            holder.firstRow.setVisibility(View.VISIBLE);
        } else if (!MessagingUtils.isEmptyString(user.phoneNumber)) {
            holder.secondRow.setText(user.phoneNumber);
            holder.secondRow.setVisibility(View.VISIBLE);
        } else if (!MessagingUtils.isEmptyString(user.email)) {
            holder.secondRow.setText(user.email);
            holder.secondRow.setVisibility(View.VISIBLE);
        } else {
            holder.secondRow.setText(user.country);
            holder.secondRow.setVisibility(View.VISIBLE);
        }
        if (user.fileExist) {
            loadAvatar(user.login, holder.avatar, name);
        } else {
            loadDefaultAvatar(holder.avatar, name);
        }
        return view;
    }

    public final void loadAvatar(String login, ImageView avatar, String name) {
        // An empty login shows the default avatar, so a recycled row does not keep its previous
        // avatar.
        if (TextUtils.isEmpty(login)) {
            loadDefaultAvatar(avatar, name);
        } else {
            try {
                // Reads the thumbnail saved in the hidden storage's temp folder, e.g. login
                // "alice" reads temp/alice_thumbnail.jpg; the stream is closed in finally whether
                // or not decoding throws.
                String path = StorageUtils.getHiddenStoragePath("temp/") + login + "_thumbnail.jpg";
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(path));
                Bitmap avatarBitmap;
                try {
                    avatarBitmap = BitmapFactory.decodeStream(bufferedInputStream);
                } finally {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A file that does not decode to a bitmap shows the default avatar.
                if (avatarBitmap != null) {
                    avatar.setImageBitmap(avatarBitmap);
                    this.imageLoader.displayPhoto(path, avatar, name, 0);
                } else {
                    loadDefaultAvatar(avatar, name);
                }
            } catch (FileNotFoundException e) {
                // A thumbnail not yet on disk falls back to the same empty-path call
                // loadDefaultAvatar makes; once a download finishes, onUpdateView refreshes the
                // adapter and getView tries the file again.
                this.imageLoader.displayPhoto("", avatar, name, 0);
                e.printStackTrace();
            }
        }
    }

    /**
     * Every default-avatar case goes through this one call with an empty photo path and the row's
     * name.
     */
    public final void loadDefaultAvatar(ImageView avatar, String name) {
        this.imageLoader.displayPhoto("", avatar, name, 0);
    }
}
