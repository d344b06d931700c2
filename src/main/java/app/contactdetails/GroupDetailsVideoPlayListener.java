/*
 * Plays a group chat's video avatar when tapped. The source is the local file at the thread's
 * avatar URL, or the server URL groupchat/<number>/video while a download runs or the file is
 * missing. The thread is marked muted and handed to the fragment's updatePlayAnimation before the
 * video viewer opens with the chosen URI.
 */
package app.contactdetails;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.features.views.VideoViewer;

public class GroupDetailsVideoPlayListener implements View.OnClickListener {
    public final GroupChatInfoFragment fragment;

    public GroupDetailsVideoPlayListener(GroupChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        File file = new File(fragment.thread.getAvatarUrl());
        // Play the local file unless it is still being downloaded, otherwise stream from the server
        Uri videoUri = !fragment.videoDownloading && file.exists() ? Uri.fromFile(file)
                : Uri.parse(new StringBuilder(VippieApplication.getAppState().buildUrl("groupchat/"))
                .append(fragment.thread.number).append("/").append("video").toString());
        GroupChatThreadData thread = fragment.thread;
        // Muting comes first so updatePlayAnimation sees the new state.
        thread.setMuted(true);
        fragment.updatePlayAnimation(thread);
        Context context = fragment.getContext();
        Intent intent = new Intent(context, VideoViewer.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_uri", videoUri);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }
}
