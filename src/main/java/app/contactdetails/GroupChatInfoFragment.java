/*
 * Shows one group chat thread in a details dialog built on BaseDetailsDialogFragment. onCreate
 * loads the thread from GroupChatThreadStore using the "group_id" argument. onCreateView then sets
 * the name and picks one of two modes: video mode when the thread has a virtual number, plain
 * avatar mode otherwise. Video mode shows a thumbnail, runs or stops the play-indicator animation
 * according to PendingNumberRegistry, and starts a background download when no local avatar file
 * exists. The view fields used here are inherited, so super.onCreateView must run before any of
 * them is touched.
 */
package app.contactdetails;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.groupchat.info.GroupChatThreadStore;
import app.groupchat.info.PendingNumberRegistry;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class GroupChatInfoFragment extends BaseDetailsDialogFragment
{
    public static final int DEFAULT_VALUE = 0;
    /**
     * Set in onCreate; it is null when the store finds no thread for the id, and onCreateView then
     * returns the bare inflated view.
     */
    public GroupChatThreadData thread;

    @Override
    public List<ActionItem> getActions()
    {
        List<ActionItem> actions = new ArrayList<>();

        ActionItem chatItem = new ActionItem();
        chatItem.iconRes = R.drawable.contact_info_free_chat;
        chatItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = GroupChatActivity.createIntent(getContext(), thread.number);
                startActivity(intent);
                // Finishing the host activity removes the details screen, so back navigation from
                // the chat skips it.
                getActivity().finish();
            }
        };
        actions.add(chatItem);

        ActionItem infoItem = new ActionItem();
        infoItem.iconRes = R.drawable.ic_info;
        infoItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the chat action: the whole thread object is handed to the info
                // screen, and the host activity is then finished.
                Intent intent = GroupChatInfoActivity.newIntent(getContext(), thread);
                startActivity(intent);
                getActivity().finish();
            }
        };
        actions.add(infoItem);

        return actions;
    }

    public final void updatePlayAnimation(GroupChatThreadData thread)
    {
        String number = thread.getVirtualNumber();
        PendingNumberRegistry registry = PendingNumberRegistry.getInstance();
        if (!registry.isAllowed(number)) {
            videoIndicator.clearAnimation();
            videoAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.profile_video_play);
            videoIndicator.startAnimation(videoAnimation);
        } else {
            if (videoAnimation != null) {
                videoAnimation.cancel();
                videoIndicator.clearAnimation();
            }
        }
    }

    public final void setViewMode(boolean isVideoMode) {
        // Exactly one of the video section and the avatar is VISIBLE. The other is GONE, so it
        // takes no layout space.
        if(isVideoMode) {
            videoSection.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        else {
            videoSection.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
        }
    }

    public final void loadAvatar() {
        // Chooses the thumbnail source in order: the thread's avatar path if that file exists,
        // else the group video thumbnail path for its virtual number, else an empty string when
        // there is no number. The image is shown rounded in videoView, and every loading callback
        // is empty.
        File file = new File(thread.getAvatarUrl());
        String url;
        if (file.exists()) {
            url = thread.getAvatarUrl();
        } else {
            String number = thread.getVirtualNumber();
            if (TextUtils.isEmpty(number)) {
                url = "";
            } else {
                url = AvatarManager.getGroupVideoThumbnailPath(number);
            }
        }
        AppImageLoader.getInstance().displayImage(url, videoView, AppImageLoader.roundedAvatarOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The arguments bundle must carry "group_id". That id is looked up in the store as the
        // thread number.
        String groupId = arguments.getString("group_id");
        this.thread = GroupChatThreadStore.getInstance().loadThreadByNumber(getContext(), groupId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if(thread != null) {
            // A group with an empty name shows the generic group chat label.
            nameView.setText(TextUtils.isEmpty(thread.name) ? this.getString(R.string.msg_threads_group_chat) : thread.name);
        } else {
            return v;
        }

        if (thread.hasVirtualNumber()) {
            setViewMode(true);
            if (thread.hasVirtualNumber()) {
                videoIndicator.setImageResource(R.drawable.play_arrow_white);
                updatePlayAnimation(thread);
                loadAvatar();
                // A missing local file means the avatar still has to be fetched. videoDownloading
                // marks the download as in progress, and loadAvatar has already shown the fallback
                // thumbnail meanwhile.
                if(!new File(thread.getAvatarUrl()).exists()) {
                    this.videoDownloading = true;
                    new Thread(new GroupVideoAvatarDownloadTask(this)).start();
                }
                videoSection.setOnClickListener(new GroupDetailsVideoPlayListener(this));
            }
        } else {
            setViewMode(false);
            if(thread == null) {
                AppImageLoader.getInstance().displayImage(null, avatarView, AppImageLoader.listContactOptions);
            } else {
                // The avatar path is "<number>.jpg" under the hidden avatars folder. The same path
                // goes to OpenImageListener, so tapping the avatar opens that file in ImageViewer.
                String uri = StorageUtils.getHiddenStoragePath("avatars/") + thread.number + ".jpg";
                AppImageLoader.getInstance().displayImage(uri, avatarView);
                avatarView.setOnClickListener(new OpenImageListener(this, uri));
            }
        }

        return v;
    }
}
