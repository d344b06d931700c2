/*
 * Details dialog for one contact or a bare SIP address. onCreate reads the address and an optional
 * contact lookup key from the arguments. onCreateView then sets the name and picks either a still
 * avatar or a video avatar, and getActions builds the icons. A video avatar plays from the path in
 * contact.firstName. When that file is missing, VideoAvatarDownloadTask fetches it while
 * videoDownloading is true, and its done runnable clears the flag and reloads the thumbnail.
 */
package app.contactdetails;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.cloudphone.xwebphone.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.NameRegistry;
import app.device.CommonUtils;

import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.features.views.ImageViewer;
import unique.packagename.util.imageloader.AppImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ContactDetailsDialogFragment extends BaseDetailsDialogFragment {
    public static final int initialValue = 0;

    /**
     * Stays null when no lookup key was passed. setupAvatar and getActions handle that case;
     * loadAvatar and updateVideoIndicator are only reached with a contact.
     */
    public Contact contact;
    /**
     * Read from the arguments in onCreate and used afterwards without a null check: for the name
     * fallback, the choice of actions and every call or chat listener.
     */
    public SipFormattedUri sipUri;
    public AppImageLoader avatarImageLoader = AppImageLoader.getInstance();

    @Override
    public List<ActionItem> getActions() {
        List<ActionItem> actions;

        if (sipUri.isPhoneNumber) {
            actions = new ArrayList<>();
            ActionItem actionItem = new ActionItem();
            actionItem.iconRes = R.drawable.contact_info_free_chat;
            actionItem.listener = new ContactDetailsMessageListener(this);
            actions.add(actionItem);

            actionItem = new ActionItem();
            actionItem.iconRes = R.drawable.contact_info_free_call;
            actionItem.listener = new ContactDetailsCallListener(this);
            actions.add(actionItem);
        } else {
            actions = new ArrayList<>();
            ActionItem actionItem = new ActionItem();
            actionItem.iconRes = R.drawable.contact_info_free_chat;
            actionItem.listener = new ContactDetailsChatListener(this);
            actions.add(actionItem);

            actionItem = new ActionItem();
            actionItem.iconRes = R.drawable.contact_info_free_call;
            actionItem.listener = new ContactDetailsAudioCallListener(this);
            actions.add(actionItem);

            actionItem = new ActionItem();
            actionItem.iconRes = R.drawable.contact_info_free_video;
            actionItem.listener = new ContactDetailsVideoCallListener(this);
            actions.add(actionItem);
        }

        if (contact != null) {
            ActionItem actionItem = new ActionItem();
            actionItem.iconRes = R.drawable.ic_info;
            actionItem.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full contact screen by id; unlike the call and chat actions, this
                    // leaves the host activity open.
                    Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                    intent.putExtra("EXTRA_CONTACT_ID", contact.id);
                    startActivity(intent);
                }
            };
            actions.add(actionItem);
        }

        return actions;
    }

    /**
     * Hides the video section first, then loads contact.note as the image URI, or null when there
     * is no contact.
     */
    public final void setupAvatar() {
        setVideoSectionVisible(false);

        if (contact == null) {
            avatarImageLoader.displayImage(null, avatarView, AppImageLoader.listContactOptions);
        } else {
            avatarImageLoader.displayImage(contact.note, avatarView, AppImageLoader.listContactOptions);
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-size viewer only when a note URI exists; otherwise the tap does
                // nothing.
                if (contact != null && contact.note != null) {
                    Context context = getContext();
                    Uri uri = Uri.parse(contact.note);
                    Intent intent = new Intent(context, ImageViewer.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_uri", uri);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Animates the play indicator while the contact's nickname is in the shared NameRegistry set,
     * creating the registry on first use. When the nickname is absent, a running animation is
     * cancelled. The play listener removes the nickname before calling this, so a tap stops the
     * animation.
     */
    public final void updateVideoIndicator(Contact contact) {
        if (NameRegistry.instance == null) {
            NameRegistry.instance = new NameRegistry();
        }
        NameRegistry registry = NameRegistry.instance;
        boolean enablePlayIndicator = registry.names.contains(contact.nickname);
        if (enablePlayIndicator) {
            videoIndicator.clearAnimation();
            videoAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.profile_video_play);
            videoIndicator.startAnimation(videoAnimation);
        } else if (videoAnimation != null) {
            videoAnimation.cancel();
            videoIndicator.clearAnimation();
        }
    }

    /**
     * The video section and the still avatar are exclusive: one is VISIBLE while the other is
     * GONE.
     */
    public final void setVideoSectionVisible(boolean visible) {
        if (visible) {
            videoSection.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        } else {
            videoSection.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the video thumbnail into videoView. It uses the path in contact.firstName if that file
     * exists, and otherwise passes contact.lastName to the loader. Before a download finishes the
     * file is missing, so lastName is shown. The done runnable calls this again afterwards, which
     * picks up the downloaded file.
     */
    public final void loadAvatar() {
        String uriString = contact.firstName;
        File file = new File(contact.firstName);
        if (!file.exists()) {
            uriString = contact.lastName;
        }

        // All four callbacks are empty, so progress and failures are not acted on here.
        imageLoader.displayImage(uriString, videoView, AppImageLoader.roundedAvatarOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before creation; a missing or empty lookup key leaves contact
        // null.
        String lookupKey = getArguments().getString("EXTRA_CONTACT_LOOKUP_KEY");
        if (!TextUtils.isEmpty(lookupKey)) {
            contact = CommonUtils.contactLookup.getContactByLookupKey(lookupKey);
        }
        sipUri = getArguments().getParcelable("EXTRA_URI");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call binds every view field, so it must come before any of them is used below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String name;
        if (contact == null) {
            name = sipUri.displayName;
        } else {
            name = contact.name;
        }

        if (contact == null) {
            setupAvatar();
        } else {
            // A non-empty firstName marks a video avatar: show the video section, set up the
            // indicator and load the thumbnail.
            if (!TextUtils.isEmpty(contact.firstName)) {
                setVideoSectionVisible(true);

                if (!TextUtils.isEmpty(contact.firstName)) {
                    videoIndicator.setImageResource(R.drawable.play_arrow_white);
                    updateVideoIndicator(contact);
                    loadAvatar();
                    File videoThumbFile = new File(contact.firstName);
                    // The flag is set before the thread starts. A tap during the download then
                    // streams from the server rather than opening a missing file.
                    if (!videoThumbFile.exists()) {
                        videoDownloading = true;
                        new Thread(new VideoAvatarDownloadTask(this)).start();
                    }
                    videoView.setOnClickListener(new ContactDetailsVideoPlayListener(this));
                }
            } else {
                setupAvatar();
            }
        }

        nameView.setText(name);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
