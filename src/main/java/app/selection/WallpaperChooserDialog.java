/*
 * Bottom sheet that lets the user pick a wallpaper from an in-app gallery, a system image picker
 * or the camera, and hands the result to its target fragment. Picker and camera images are cropped
 * to the display size, longer side first, less the bar heights. setupDialog wires the four buttons
 * and sets a default outputUri from the policy arguments. onActivityResult routes each request
 * code, sending picker and camera images through startCrop before delivering the cropped file.
 * imageUri and outputUri are the state shared between the button handlers, startCrop and the
 * result routing.
 */
package app.selection;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.camera.CropImageActivity;
import com.cloudphone.xwebphone.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

import app.util3.AppConfig;

import app.logging.AppLogger;

import unique.packagename.events.data.EventData;
import unique.packagename.features.policies.Policy;
import unique.packagename.features.wallpaper.WallpaperGalleryActivity;
import unique.packagename.util.StorageUtils;

public class WallpaperChooserDialog extends BottomSheetDialogFragment {

    /**
     * Request codes: 11 for the camera, 12 for the crop, 13 for the system picker, and 100 for the
     * in-app WallpaperGalleryActivity, whose result carries its URI under key_result_uri.
     */
    private static final int CAPTURE_IMAGE_CODE = 11;
    private static final int CROP_CODE = 12;
    private static final int PICK_GALLERY_IMAGE_CODE = 13;
    private static final int PICK_GALLERY_IMAGE = 100;

    /**
     * Where the chosen wallpaper ends up. setupDialog sets it to
     * wallpaper/<prefix><identifier>.jpg; startCrop replaces it with a timestamped attachments
     * file, or the gallery result replaces it with its own URI.
     */
    public Uri outputUri;

    /**
     * Source image for the crop: the camera's temp file or the picked image.
     */
    public Uri imageUri;

    public BottomSheetBehavior behavior;

    /**
     * Every call resolves the same wallpaper/temp.jpg through the app's FileProvider authority.
     * The camera writes there, and a rebuilt URI still finds that file.
     */
    public final Uri createTempUri() {
        File imagesPath = new File(StorageUtils.getHiddenStoragePath("wallpaper/") + "temp.jpg");
        return FileProvider.getUriForFile(getActivity(), "com.cloudphone.xwebphone.provider", imagesPath);
    }

    public final void startCrop() {
        System.gc();
        Intent intent = new Intent(getContext(), CropImageActivity.class);
        // The image to crop travels as the intent data, typed image/jpeg.
        intent.setDataAndType(imageUri, "image/jpeg");
        setCropIntentProperties(intent);
        // Each crop gets a new file under attachments/, named by EventData.createTimestampId(). It
        // is kept in outputUri so the CROP_CODE result can deliver it.
        outputUri = Uri.fromFile(new File(StorageUtils.getHiddenStoragePath("attachments/"), EventData.createTimestampId() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        startActivityForResult(intent, CROP_CODE);
    }

    /**
     * Asks the cropper for an output the size of the display, with the longer side as outputX less
     * the toolbar and bottom bar heights, and an aspect ratio equal to those sizes.
     */
    private void setCropIntentProperties(Intent intent) {
        int barsHeight = getBarsHeight();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int outputX = size.x;
        int outputY = size.y;

        // keep the longer side in outputX
        if (outputY >= outputX) {
            // Swaps without a temporary: for 1080 x 1920, outputX becomes 1920 and outputY 1080.
            // Equal sides swap to the same values.
            outputX ^= outputY;
            outputY ^= outputX;
            outputX ^= outputY;
        }

        // Only the longer side loses the bar heights: with 1920 x 1080 and bars totalling 200 px,
        // the request is 1720 x 1080.
        outputX = (outputX - barsHeight);
        String cropSize = new StringBuilder().append("WallpaperChooserBottomDialog setCropIntentProperties: ")
                .append("\noutputX: ").append(outputX).append("\noutputY: ").append(outputY).toString();
        AppLogger.log.debug(cropSize);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // Aspect is given as the raw output sizes, so the crop ratio matches the requested output
        // exactly.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);

        intent.putExtra("scale", true);
        intent.putExtra("scale", true);

    }

    /**
     * Sums the toolbar_height and bars_height dimensions in pixels; getDimensionPixelSize already
     * rounds each one, and the float sum is truncated back to int.
     */
    private int getBarsHeight() {
        Resources resources = getContext().getResources();
        float toolbarHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height);

        float bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bars_height);

        String measurements = new StringBuilder().append("WallpaperChooserBottomDialog getheightToSubtracting: ")
                .append("\ntoolbarHeight: ").append(toolbarHeight)
                .append("\nbottomBarHeight: ").append(bottomBarHeight).toString();
        AppLogger.log.debug(measurements);
        return (int) (toolbarHeight + bottomBarHeight);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are routed; cancelled or failed ones go straight to super and
        // deliver nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_GALLERY_IMAGE_CODE: {
                    Uri selectedImageUri = data.getData();
                    String path = selectedImageUri.toString();

                    if (path.startsWith("content://com.android.providers.media.documents")
                            || path.startsWith("content://com.google.android.apps.photos.content")) {
                        imageUri = selectedImageUri;
                    } else {
                        String realPath = StorageUtils.getPathFromUri(getContext(), selectedImageUri);
                        // A path that cannot be resolved shows wrong_image_provider and stops,
                        // without cropping or delivering anything.
                        if (TextUtils.isEmpty(realPath)) {
                            Toast.makeText(getContext(), getString(R.string.wrong_image_provider), Toast.LENGTH_SHORT).show();
                            super.onActivityResult(requestCode, resultCode, data);
                            return;
                        }
                        if (!realPath.startsWith("file://")) {
                            realPath = "file://" + realPath;
                        }
                        imageUri = Uri.parse(realPath);
                    }
                    // A URI whose string form is empty falls back to the picker's data URI.
                    if (TextUtils.isEmpty(imageUri.toString())) {
                        imageUri = data.getData();
                    }


                    AppLogger.log.debug(new StringBuilder("Messages attachment path: ")
                            .append(imageUri.getPath()).toString());

                    // Picker and camera results return right after starting the crop; delivery
                    // waits for the CROP_CODE result.
                    startCrop();
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                case PICK_GALLERY_IMAGE: {
                    // The in-app gallery returns a finished wallpaper, so its URI is delivered
                    // without cropping.
                    outputUri = data.getParcelableExtra("key_result_uri");
                    break;
                }
                case CAPTURE_IMAGE_CODE:{
                    // If imageUri is not set in this instance, createTempUri rebuilds it, and it
                    // points at the same temp.jpg the camera wrote.
                    if (imageUri == null) {
                        imageUri = createTempUri();

                    }
                    startCrop();
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                // outputUri was set by startCrop, so the cropped file is the one delivered.
                case CROP_CODE:
                    break;
                // Unknown request codes are left to the base class, and nothing is delivered.
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }

            // Delivered through the host activity's intent under "extra_uri" with RESULT_CANCELED;
            // reset uses RESULT_FIRST_USER instead.
            getActivity().getIntent().putExtra("extra_uri", this.outputUri);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
            this.dismiss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        Bundle arguments = getArguments();
        // Arguments must carry a Policy.FetchValues under policy_fetch_values; its type and
        // identifier name the default wallpaper file.
        Policy.FetchValues fetchValues = arguments.getParcelable("policy_fetch_values");

        // Type 1 gives the prefix login_gc and any other type gives login: type 1 with identifier
        // 7 yields wallpaper/login_gc7.jpg.
        String prefix = fetchValues.type != 1 ? "login" : "login_gc";

        outputUri = Uri.fromFile(new File(new StringBuilder().append(StorageUtils.getHiddenStoragePath("wallpaper/")).append(prefix).append(fetchValues.identifier).append(".jpg").toString()));

        View view = View.inflate(getContext(), R.layout.wallpaper_chooser_dialog, null);
        dialog.setContentView(view);


        view.findViewById(R.id.wallpaper_galery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The in-app gallery's answer comes back as PICK_GALLERY_IMAGE, with the URI under
                // key_result_uri.
                Intent intent = new Intent(getActivity(), WallpaperGalleryActivity.class);
                startActivityForResult(intent, PICK_GALLERY_IMAGE);
            }
        });

        view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A fresh temp URI is stored before launching, so the CAPTURE_IMAGE_CODE result
                // crops the same file.
                imageUri = createTempUri();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                try {
                    startActivityForResult(intent, CAPTURE_IMAGE_CODE);
                } catch (ActivityNotFoundException ex) {
                    // With no camera app available, the click is only logged.
                    AppLogger.log.warn("cannot found", ex);

                }
            }
        });

        view.findViewById(R.id.choose_galery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    intent.setType("image/*");
                    // EXTRA_LOCAL_ONLY is added on Honeycomb and later, going by
                    // AppConfig.sdkVersion.
                    if (AppConfig.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_GALLERY_IMAGE_CODE);
                } catch (ActivityNotFoundException ex) {
                    AppLogger.log.warn("cannot found", ex);
                }
            }
        });

        view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset tells the target with RESULT_FIRST_USER and puts no extra_uri on the
                // intent.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER, getActivity().getIntent());
                dismiss();
            }
        });

        // The sheet's behavior belongs to the content view's parent, so this call must follow
        // setContentView.
        behavior = BottomSheetBehavior.from((View) view.getParent());

        // Expansion is posted to run after layout, and isAdded skips it if the fragment was
        // detached in the meantime.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }
}
