/*
 * Shows a list dialog that lets the user take a photo with the camera or pick one from the
 * gallery, and delete the current avatar when the showDelOption argument is true. Both camera and
 * gallery results go through onActivityResult into a crop activity, and the cropped file's path is
 * handed to the callback chosen in onAttach. That callback is the host activity if it implements
 * PhotoChooserCallback; otherwise it is an ActivityPhotoCallback, which saves the image, uploads
 * it on a worker thread and stores the returned avatar timestamp in the profile. pendingImageUri
 * is set when the camera is launched or the picker returns, and the crop step reads it, so it must
 * be set before cropping starts.
 */
package app.avatar.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.cloudphone.xwebphone.R;
import com.image.crop.CropImageActivity2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.profile.UserProfile;
import app.profile.SharedProfileEditor;
import app.profile.ProfileManager;
import app.account2.SettingsManagerImpl;
import app.contacts.sync.ContactPhotoSaver;
import app.http.FastPostHttp;
import app.logging.AppLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;
import androidx.fragment.app.DialogFragment;

/**
 * A simple {@link DialogFragment} subclass.
 * <p/>
 * Photo chooser dialog. Photo is either taken with camera or selected
 * from gallery and then cropped. Optionally the current avatar can be deleted.
 */
public class PhotoChangeDialogFragment extends DialogFragment {

    /**
     * Source image for the crop step. It holds the content URI of the camera output file before
     * capture, or the URI that the picker returns.
     */
    public Uri pendingImageUri;
    /**
     * Receiver of picked and deleted events. It is assigned in onAttach, so it is set only once
     * the fragment is attached.
     */
    public PhotoChooserCallback callback;

    /*********************************************************************************
     * CALLBACKS
     ********************************************************************************/

    public interface PhotoChooserCallback {

        /**
         * Called when new profile photo is picked and cropped.
         */
        void onPhotoPicked(String filePath);

        /**
         * Called when user deleted his/hers profile avatar.
         */
        void onAvatarDeleted();
    }

    /**
     * The host activity implements this to refresh its avatar views. ActivityPhotoCallback checks
     * for it with instanceof after it uploads or deletes an avatar.
     */
    public interface OnAvatarChangedListener {

        /**
         * Called when {@link PhotoChooserCallback#onAvatarDeleted()} or
         * {@link PhotoChooserCallback#onPhotoPicked(String)} has changed the avatar.
         */
        void onAvatarChanged();
    }

    /*********************************************************************************
     * LIFECYCLE
     ********************************************************************************/

    public static PhotoChangeDialogFragment newInstance(boolean showDelOption) {
        PhotoChangeDialogFragment fragment = new PhotoChangeDialogFragment();

        // The flag goes into the arguments bundle rather than a field, so onCreateView can read it
        // back even after the fragment is recreated.
        Bundle args = new Bundle();
        args.putBoolean("showDelOption", showDelOption);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that implements the callback handles the results itself. Otherwise
        // ActivityPhotoCallback does the upload and delete work and holds the activity only
        // weakly.
        if (activity instanceof PhotoChooserCallback) {
            callback = (PhotoChooserCallback) activity;
        } else {
            callback = new ActivityPhotoCallback(activity);
        }
    }

    /*********************************************************************************
     * SETUP
     ********************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // build list items
        String items[];
        // Item order matters. The click listener maps position 0 to the camera, 1 to the gallery
        // and any other position to delete, so delete is offered only when the flag adds it as the
        // third item.
        if (this.getArguments().getBoolean("showDelOption")) {
            items = new String[]{getString(R.string.profile_camera), getString(R.string.profile_phone), getString(R.string.date_delete)};
        } else {
            items = new String[]{getString(R.string.profile_camera), getString(R.string.profile_phone)};
        }

        ArrayAdapter aa = new ArrayAdapter<String>(getActivity(), R.layout.simple_dialog_item, items);
        View view = inflater.inflate(R.layout.photo_chooser_dialog, container,
                false);

        // initialize data
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(aa);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Camera and gallery leave the dialog open so that onActivityResult can receive
                // their results. Delete reports straight to the callback and closes the dialog.
                switch (position) {
                    case 0:
                        startImageCaptureIntent();
                        break;
                    case 1:
                        startImagePickerIntent();
                        break;
                    default:
                        callback.onAvatarDeleted();
                        dismiss();
                        break;
                }

            }
        });

        // add title
        getDialog().setTitle(R.string.profile_select_image);

        return view;
    }

    /*********************************************************************************
     * INTENTS
     ********************************************************************************/

    private void startImageCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this fixed temp file in the hidden avatars folder.
        // ActivityPhotoCallback's finally block deletes the same file later.
        File avTmpFile = new File(StorageUtils.getHiddenStoragePath("avatars/") + "VippieAvatarTemp.jpg");
        // A FileProvider content URI lets the external camera app write the file. It is kept in
        // pendingImageUri because onActivityResult starts the crop from that field, not from the
        // returned intent.
        pendingImageUri = FileProvider.getUriForFile(getContext(), "com.cloudphone.xwebphone.provider", avTmpFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingImageUri);

        // If no camera app is installed, the failure is only logged and the dialog stays open.
        try {
            startActivityForResult(intent, 11);
        } catch (ActivityNotFoundException ex) {
            Log.e("PhotoChangeDialogFr", "startImageCaptureIntent ActivityNotFoundException", ex);
        }
    }

    private void startImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // EXTRA_MIME_TYPES narrows the image wildcard to JPEG and PNG for pickers that honour it.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});

        try {
            // Request code 13 tells onActivityResult to take the picked image's URI as the crop
            // source.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), 13);
        } catch (ActivityNotFoundException ex) {
            Log.e("PhotoChangeDialogFr", "startImageCaptureIntent ActivityNotFoundException", ex);
        }
    }

    private void startImageCropperIntent(Uri uri) {
        // Open CropActivity
        Intent cropIntent = new Intent(getActivity(), CropImageActivity2.class);
        cropIntent.putExtra("sourceImageUri", uri.toString());
        // The extras ask for a 1:1 aspect ratio and a 400 by 400 output with scaling enabled, so
        // the crop is requested as a square 400-pixel image whatever the source size.
        cropIntent.putExtra("outputX", 400);
        cropIntent.putExtra("outputY", 400);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("scale", true);

        // The crop output goes to a second fixed temp file in the same folder.
        // ActivityPhotoCallback deletes it after the upload attempt.
        Uri destination = Uri.fromFile(new File(StorageUtils.getHiddenStoragePath("avatars/") + "VippieCropTemp.jpg"));
        cropIntent.putExtra("destinationImageUri", destination.toString());

        // Request code 12 marks the crop result, which ends the flow in onActivityResult.
        startActivityForResult(cropIntent, 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed step stops the whole chain, and the dialog stays open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Codes 11 and 13 break out of the switch and reach the crop call below with
        // pendingImageUri. Code 12 returns after reporting the result, and unknown codes are
        // ignored.
        switch (requestCode) {
            case 11:
                // captured image is already at pendingImageUri
                break;
            case 12:
                // The crop activity returns its output URI in the result data. Only the path is
                // passed on, so the callback reads the result as a local file.
                Uri avatar = data.getData();
                callback.onPhotoPicked(avatar.getPath());
                dismiss();
                return;
            case 13:
                // The picked image's URI replaces any earlier camera URI as the crop source.
                pendingImageUri = data.getData();
                if (TextUtils.isEmpty(pendingImageUri.toString())) {
                    pendingImageUri = data.getData();
                }
                break;
            default:
                return;
        }

        startImageCropperIntent(pendingImageUri);
    }

    /*********************************************************************************
     * INNER CLASSES
     ********************************************************************************/

    /**
     * Default callback used when the activity does not implement
     * {@link PhotoChooserCallback}; uploads or deletes the avatar itself.
     */
    public static class ActivityPhotoCallback implements PhotoChooserCallback {

        /**
         * The reference is weak so that a background upload started here does not keep a finished
         * activity alive. Each method returns early once the activity has been collected.
         */
        public final WeakReference<Activity> activityRef;

        public ActivityPhotoCallback(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onPhotoPicked(String filePath) {
            final Activity activity = this.activityRef.get();
            if (activity == null || filePath == null) return;

            // Decoding runs on the calling thread before the worker starts. If decodeFile returns
            // null, the first compress call in the worker throws, and the catch block logs the
            // exception.
            final Bitmap grabbedImage = BitmapFactory.decodeFile(filePath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File tmpFile = new File(StorageUtils.getHiddenStoragePath("avatars/") + "VippieAvatarTemp.jpg");
                        OutputStream outputStream = new FileOutputStream(tmpFile);
                        // The bitmap is re-encoded as JPEG at quality 95 into the temp file, and
                        // that file is the one uploaded.
                        grabbedImage.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                        outputStream.flush();
                        outputStream.close();

                        String avatarTimestamp = AvatarManager.uploadAvatar(tmpFile.getPath());

                        SettingsManagerImpl sm = SettingsManagerImpl.getInstance();

                        // Only a result longer than three characters counts as success. A shorter
                        // result skips the profile, file, contact and cache updates, but the
                        // temp-file cleanup in finally still runs.
                        if (avatarTimestamp.length() > 3) {

                            UserProfile currentProfile = ProfileManager.getCurrentProfile();
                            // The editor is cast to SharedProfileEditor to reach its underlying
                            // editor, whose commit persists the new timestamp.
                            SharedProfileEditor currentProfileEditor = (SharedProfileEditor) currentProfile.edit();
                            currentProfileEditor.setAvatarTimestamp(avatarTimestamp);
                            currentProfileEditor.editor.commit();

                            // The same bitmap is saved as the user's local avatar file, named
                            // after the user name, so the local copy matches what was uploaded.
                            outputStream = new FileOutputStream(new File(StorageUtils.getHiddenStoragePath("avatars/") + sm.getUserName() + "av.jpg"));
                            grabbedImage.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                            outputStream.flush();
                            outputStream.close();

                            // The contact photo is updated with the in-memory bitmap and with the
                            // timestamp read back from the profile that was just committed.
                            new ContactPhotoSaver().updateContactPhoto(activity, grabbedImage, currentProfile.getAvatarTimestamp());
                            // The image loader's cached entry for the local avatar path is
                            // dropped, so the next load reads the new file.
                            AppImageLoader.getInstance().removeCachedPhoto(StorageUtils.getHiddenStoragePath("avatars/") + sm.getUserName() + "av.jpg");

                            // Let the activity refresh its avatar views
                            if (activity instanceof PhotoChangeDialogFragment.OnAvatarChangedListener) {
                                PhotoChangeDialogFragment.OnAvatarChangedListener callback = (PhotoChangeDialogFragment.OnAvatarChangedListener) activity;
                                // This runs on the worker thread, not the UI thread, so the
                                // listener has to post any view changes to the UI thread itself.
                                callback.onAvatarChanged();
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.log.debug("MyProfileActivity: error sending avatar", e);
                    } finally {
                        // The camera temp file and the crop output file are both deleted whether
                        // or not the upload succeeded.
                        File tmpFile = new File(StorageUtils.getHiddenStoragePath("avatars/") + "VippieAvatarTemp.jpg");
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                        tmpFile = new File(StorageUtils.getHiddenStoragePath("avatars/") + "VippieCropTemp.jpg");
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onAvatarDeleted() {
            final Activity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
            String username = sm.getUserName();
            AvatarManager manager = AvatarManager.getInstance();
            // The avatar row whose login matches the user name is removed. The user name is used
            // directly as the LIKE pattern.
            manager.database.delete("vippie_avatars", "vippie_login LIKE ? ", new String[]{username});
            // The local file and its cache entry are cleared on the calling thread straight away,
            // before the server is told about the deletion.
            new File(StorageUtils.getHiddenStoragePath("avatars/") + username + "av.jpg").delete();
            AppImageLoader.getInstance().removeCachedPhoto(StorageUtils.getHiddenStoragePath("avatars/") + username + "av.jpg");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request posts the login, the password and the action value del as form
                    // fields to the avatar endpoint.
                    ArrayList<NameValuePair> avRequest = new ArrayList<NameValuePair>(4);
                    SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
                    avRequest.add(new BasicNameValuePair("l", sm.getUserName()));
                    avRequest.add(new BasicNameValuePair("p", sm.getPassword()));
                    avRequest.add(new BasicNameValuePair("a", "del"));
                    FastPostHttp ifp = new FastPostHttp();
                    String avatarTimestamp = null;
                    try {
                        avatarTimestamp = ifp.execute(avRequest, null, VippieApplication.getAppState().buildUrl("/avatar.ashx"), null).body;
                        AppLogger.log.debug("Avatar delete response: " + avatarTimestamp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        avatarTimestamp = null;
                    }
                    // A non-empty response is stored as the new avatar timestamp, and the contact
                    // photo is cleared by passing a null bitmap. On an exception or an empty body
                    // the profile keeps its old timestamp, even though the local file is already
                    // gone.
                    if (avatarTimestamp != null && !avatarTimestamp.equals("")) {
                        UserProfile currentProfile = ProfileManager.getCurrentProfile();
                        SharedProfileEditor currentProfileEditor = (SharedProfileEditor) currentProfile.edit();
                        currentProfileEditor.setAvatarTimestamp(avatarTimestamp);
                        currentProfileEditor.editor.commit();
                        new ContactPhotoSaver().updateContactPhoto(activity, null, currentProfile.getAvatarTimestamp());
                    }
                }
            }).start();

            // Let the activity refresh its avatar views
            if (activity instanceof PhotoChangeDialogFragment.OnAvatarChangedListener) {
                // Listeners are notified right away, without waiting for the server request,
                // because the local avatar has already been removed.
                PhotoChangeDialogFragment.OnAvatarChangedListener callback = (PhotoChangeDialogFragment.OnAvatarChangedListener) activity;
                callback.onAvatarChanged();
            }
        }
    }

}
