/*
 * Takes content handed over by another app through a send intent and saves it as events for each
 * target the user picks. onCreate reads the intent once and fills either uriMimeTypes with stream
 * URIs and their MIME types or sharedText with plain text, dropping file URIs that resolve into
 * the app's own data directory. shareTo, called with the chosen targets, runs a background thread
 * that copies or reads each stream according to its MIME family, builds the matching event type
 * and passes it to sendEvent, which stamps and saves it. The activity opens the tabs screen and
 * finishes as soon as that thread starts, so the thread keeps running after the activity has gone.
 */
package unique.packagename.messages.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import app.device.CommonUtils;


import app.events.ui.ForwardPickerActivity;
import app.events.ui.HtmlTextFormatter;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import share.DocumentShareFailedRunnable;
import share.VcardShareFailedRunnable;

import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.data.ContactVCardEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class ShareMessagesActivity extends ForwardPickerActivity {
    private static final String TAG = "ShareMessagesActivity";

    /**
     * Maps each stream URI to its declared or resolved MIME type; filled in onCreate and read by
     * the worker thread in shareTo. Being a HashMap, each URI appears once and the order in which
     * streams are sent is not fixed.
     */
    public Map<Uri, String> uriMimeTypes = new HashMap<>();
    /**
     * Text from EXTRA_TEXT, set only for a single ACTION_SEND that carries no stream; otherwise it
     * stays null.
     */
    public String sharedText;

    /**
     * Does nothing for a null event, which is how failed or unsupported shares end up skipped. For
     * shareType 3 the contact found from the event's URI decides the state: when its first visible
     * phone has broadcast set, state becomes -2 before saving. Type, an empty error and a zero
     * processTimestamp are written just before save, replacing whatever the created event held for
     * them.
     */
    public static void sendEvent(ShareMessagesActivity activity, EventData event, int shareType) {
        if (event != null) {
            if (shareType == 3) {
                SipFormattedUri contactUri = event.toSipFormattedUri();
                Contact contact = CommonUtils.contactLookup.getContactByUri(contactUri);
                if (contact != null && contact.getFirstVisiblePhone() != null && contact.getFirstVisiblePhone().broadcast) {
                    event.state = -2;
                }
            }
            event.type = shareType;
            event.error = "";
            event.processTimestamp = 0L;
            event.save(activity, false);
        }
    }

    @Override
    public void shareTo(final Collection<ForwardTarget> targets) {
        // All copying, decoding and stream reading happens on this plain thread rather than the UI
        // thread; failure notices are posted back with runOnUiThread.
        Thread extract = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each target gets its own copy of each stream: with two targets and one image,
                // the image is copied and thumbnailed twice under two timestamp ids.
                for (ForwardTarget target : targets) {
                    for (Map.Entry<Uri, String> entry : uriMimeTypes.entrySet()) {
                        boolean success = false;
                        EventData event = null;
                        // Switches on the MIME prefix up to and including the slash, e.g.
                        // image/png gives image/. A type with no slash makes indexOf return -1, so
                        // the substring is empty and the default branch handles it.
                        switch (entry.getValue().substring(0, entry.getValue().indexOf("/") + 1)) {
                            case "image/": {
                                // The copy always gets a .jpg name whatever the source image
                                // format was.
                                File copy = new File(StorageUtils.getStorageDir("attachments/"), EventData.createTimestampId() + ".jpg");
                                // build thumb file name - in same location
                                StringBuilder thumbNameBuilder = new StringBuilder(copy.getPath());
                                // Swaps the last slash for /thumb_, so a copy at dir/123.jpg gets
                                // its thumbnail at dir/thumb_123.jpg in the same folder.
                                thumbNameBuilder.replace(copy.getPath().lastIndexOf("/"), copy.getPath().lastIndexOf("/") + 1, "/thumb_");
                                File thumb = new File(thumbNameBuilder.toString());
                                try {
                                    StorageUtils.copyUriToFile(ShareMessagesActivity.this, entry.getKey(), copy);
                                    // generate thumb and save it
                                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                    Display display = wm.getDefaultDisplay();
                                    Point size = new Point();
                                    display.getSize(size);
                                    // The decode target is 70% of the display in each direction,
                                    // e.g. a 1080x1920 display gives 756x1344.
                                    int width = (int) (size.x * 0.7f);
                                    int height = (int) (size.y * 0.7f);
                                    ImageSize targetSize = new ImageSize(width, height);
                                    AppImageLoader imageLoader = AppImageLoader.getInstance();
                                    Bitmap bitmap = imageLoader.loadImageSync(copy.getPath(), targetSize, AppImageLoader.exactPhotoOptions);
                                    // An undecodable image is turned into an IOException so the
                                    // shared catch logs it and no event is sent for this image.
                                    if (bitmap == null) {
                                        throw new IOException("Could not decode image");
                                    }
                                    FileOutputStream fos = new FileOutputStream(thumb);
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }
                                    String path = copy.getPath();
                                    if (!path.startsWith("file://")) {
                                        path = "file://" + path;
                                    }
                                    event = ImageAttachmentEventData.create(target.uri, path);
                                    success = true;
                                } catch (IOException e) {
                                    Log.e(TAG, "", e);
                                }
                                break;
                            }
                            case "video/": {
                                File outputPhotoVideo = new File(StorageUtils.getStorageDir("attachments/"), EventData.createTimestampId() + ".mp4");
                                try {
                                    StorageUtils.copyUriToFile(ShareMessagesActivity.this, entry.getKey(), outputPhotoVideo);
                                    // A thumbnail decoded from the copied video is required; if it
                                    // is null or the copy does not exist, no event is created.
                                    Bitmap thumb = AppImageLoader.getInstance().loadImageSync(outputPhotoVideo.getPath(), null, null);
                                    if (outputPhotoVideo.exists() && thumb != null) {
                                        // replace swaps every occurrence of mp4 in the name, e.g.
                                        // 123.mp4 becomes thumb_123.jpg.
                                        String thumbFileName = "thumb_" + outputPhotoVideo.getName().replace("mp4", "jpg");
                                        FileOutputStream fos = new FileOutputStream(new File(outputPhotoVideo.getParent(), thumbFileName));
                                        try {
                                            thumb.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                                        } finally {
                                            fos.close();
                                        }
                                        event = VideoAttachmentEventData.create(target.uri, outputPhotoVideo.getPath());
                                        success = true;
                                    } else {
                                        success = false;
                                    }
                                } catch (IOException e) {
                                    Log.e(TAG, "", e);
                                    success = false;
                                }
                                break;
                            }
                            case "audio/": {
                                // Audio is copied under a .wav name with no thumbnail and no
                                // decoding check.
                                File copy = new File(StorageUtils.getStorageDir("attachments/"), EventData.createTimestampId() + ".wav");
                                try {
                                    StorageUtils.copyUriToFile(ShareMessagesActivity.this, entry.getKey(), copy);
                                    event = AudioAttachmentEventData.create(target.uri, copy.getPath());
                                    success = true;
                                } catch (IOException e) {
                                    Log.e(TAG, "", e);
                                    success = false;
                                }
                                break;
                            }
                            default: {
                                // Only the exact type text/x-vcard is read as a contact card; any
                                // other text/ or application/ type goes to the generic file path
                                // below.
                                if (entry.getValue().equals("text/x-vcard")) {
                                    // read data from stream and create event data
                                    BufferedReader reader = null;
                                    StringBuilder builder = new StringBuilder();
                                    try {
                                        // A null stream leaves success false without posting the
                                        // vCard failure notice.
                                        InputStream is = getContentResolver().openInputStream(entry.getKey());
                                        if (is != null) {
                                            reader = new BufferedReader(new InputStreamReader(is));
                                            // readLine strips line breaks, so each line is
                                            // stored followed by a CRLF.
                                            String line;
                                            while ((line = reader.readLine()) != null) {
                                                builder.append(line).append("\r\n");
                                            }
                                            // The whole card text, each line ending in CRLF,
                                            // becomes the event body.
                                            event = ContactVCardEventData.create(target.uri, builder.toString());
                                            success = true;
                                        }
                                    } catch (IOException | NullPointerException e) {
                                        Log.e(TAG, "", e);
                                        runOnUiThread(new VcardShareFailedRunnable(ShareMessagesActivity.this));
                                        success = false;
                                    } finally {
                                        if (reader != null) {
                                            try {
                                                reader.close();
                                            } catch (IOException e) {
                                                Log.e(TAG, "", e);
                                            }
                                        }
                                    }
                                } else {
                                    // getFileInfo receives the URI and its MIME type; a null
                                    // result means this document is not shared and triggers the
                                    // document failure notice.
                                    StorageUtils.FileInfo fileInfo = StorageUtils.getFileInfo(ShareMessagesActivity.this, entry.getKey(), entry.getValue());
                                    if (fileInfo != null) {
                                        event = FileEventData.fromFileInfo(target.uri, fileInfo);
                                        success = true;
                                    } else {
                                        runOnUiThread(new DocumentShareFailedRunnable(ShareMessagesActivity.this));
                                        success = false;
                                    }
                                }
                            }
                        }
                        // success is true only where an event was assigned, so sendEvent runs at
                        // most once per stream and target.
                        if (success) {
                            sendEvent(ShareMessagesActivity.this, event, target.type);
                        }
                    }
                    // onCreate never sets both text and streams, so each target receives either
                    // its streams or this text, not both.
                    if (!TextUtils.isEmpty(sharedText)) {
                        EventData event;
                        // Any URL found anywhere in the text makes the whole text a link event,
                        // whatever the target type.
                        if (HtmlTextFormatter.URL_PATTERN.matcher(sharedText).find()) {
                            event = LinkEventData.create(target.uri, sharedText);
                        } else {
                            if (target.type == 3) {
                                Contact contact = CommonUtils.contactLookup.getContactByUri(target.uri);
                                event = MessageEventData.create(target.uri, sharedText, contact);
                            } else if (target.type == 4) {
                                event = GroupChatEventData.fromSipUri(target.uri, sharedText);
                            } else {
                                // Other target types get no text event; sendEvent ignores the
                                // null.
                                event = null;
                            }
                        }
                        sendEvent(ShareMessagesActivity.this, event, target.type);
                    }
                }
            }
        });
        // The worker starts before the tabs screen opens and this activity finishes, so its work
        // is not tied to this screen staying open.
        extract.start();
        Intent intent = new Intent(this, TabsFragmentActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing tabs activity forward and removes the
        // activities above it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent receivedIntent = getIntent();

        String receivedAction = receivedIntent.getAction();

        // Only ACTION_SEND and ACTION_SEND_MULTIPLE fill the share data; any other action leaves
        // both fields empty and shareTo then sends nothing.
        if (receivedAction.equals(Intent.ACTION_SEND)) {
            // A stream takes precedence; text is read only when no stream is attached.
            if ((Uri) receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                String mimeType = receivedIntent.getType();
                Uri streamUri = (Uri) receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                // For a single stream the intent's declared type is stored as it is, with no
                // resolver lookup.
                if (!isAppDataFileUri(streamUri)) {
                    uriMimeTypes.put(streamUri, mimeType);
                }
            } else {
                sharedText = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);
            }
        } else if (receivedAction.equals(Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Uri> receivedStreamUris = receivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            String receivedType = receivedIntent.getType();
            boolean isGeneric = receivedType.startsWith("*/");
            for (Uri uri : receivedStreamUris) {
                if (isAppDataFileUri(uri)) {
                    continue;
                }
                if (isGeneric) {
                    // Falls back to the file extension when the resolver has no type. If both give
                    // nothing, the URI is stored with the generic type of the intent.
                    receivedType = getContentResolver().getType(uri);
                    if (receivedType == null) {
                        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        if (extension != null) {
                            receivedType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        }
                        if (receivedType == null) {
                            receivedType = receivedIntent.getType();
                        }
                    }
                }
                uriMimeTypes.put(uri, receivedType);
            }
        }
    }

    /**
     * Returns true only for file URIs whose canonical path is the app's data directory or lies
     * under it; content URIs, null URIs and URIs without a path return false.
     */
    private boolean isAppDataFileUri(Uri uri) {
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            // Canonical paths resolve .. segments and symbolic links, so a path that only leads
            // into the data directory by such steps is still caught.
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // Appending the separator stops a sibling directory whose name merely starts with the
            // data directory's name from matching by prefix alone.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            // If either path cannot be resolved, the URI is treated as app data and skipped.
            return true;
        }
    }
}
