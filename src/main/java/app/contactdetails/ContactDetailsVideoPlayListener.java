/*
 * Plays a contact's video avatar when its thumbnail is tapped. The source is the local file at
 * contact.firstName, or the server URL avatar/video/<nickname> while a download runs or the file
 * is missing. Before opening the viewer, it clears the contact's entry in the shared NameRegistry,
 * posting a Label event for it, and refreshes the dialog's play indicator.
 */
package app.contactdetails;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalvatra.contacts.Contact;

import java.io.File;

import app.core.Label;
import app.core.NameRegistry;
import org.greenrobot.eventbus.EventBus;

import unique.packagename.VippieApplication;
import unique.packagename.features.views.VideoViewer;

public class ContactDetailsVideoPlayListener implements View.OnClickListener {
    public final ContactDetailsDialogFragment fragment;

    public ContactDetailsVideoPlayListener(ContactDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        File file = new File(fragment.contact.firstName);
        // Play the local file unless it is still being downloaded, otherwise stream from the server
        Uri videoUri = !fragment.videoDownloading && file.exists() ? Uri.fromFile(file)
                : Uri.parse(new StringBuilder(VippieApplication.getAppState().buildUrl("avatar/video")).append("/")
                .append(fragment.contact.nickname).toString());
        Contact contact = fragment.contact;
        if (NameRegistry.instance == null) {
            NameRegistry.instance = new NameRegistry();
        }
        NameRegistry registry = NameRegistry.instance;
        String nickname = contact.nickname;
        // Only a nickname still in the registry is posted and removed, so a second tap posts
        // nothing. Removing it before updateVideoIndicator makes that call stop the play
        // animation.
        if (!TextUtils.isEmpty(nickname) && registry.names.contains(nickname)) {
            Label label = new Label(nickname);
            EventBus.getDefault().post(label);
            registry.names.remove(nickname);
        }
        fragment.updateVideoIndicator(contact);
        Context context = fragment.getContext();
        Intent intent = new Intent(context, VideoViewer.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_uri", videoUri);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }
}
