/*
 * A click handler that opens ImageViewer on one image. It parses the stored path or URL into a
 * Uri, puts it in the extras under "extra_uri", and starts the activity through the owning
 * fragment.
 */
package app.contactdetails;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import unique.packagename.features.views.ImageViewer;

public class OpenImageListener implements View.OnClickListener {
    public final GroupChatInfoFragment fragment;
    public final String imageUrl;

    public OpenImageListener(GroupChatInfoFragment fragment, String imageUrl) {
        this.fragment = fragment;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        Context context = fragment.getContext();
        Uri uri = Uri.parse(imageUrl);
        Intent intent = new Intent(context, ImageViewer.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_uri", uri);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }
}
