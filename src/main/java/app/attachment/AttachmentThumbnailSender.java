/*
 * Builds a thumbnail for every attachment held by a MultiAttachmentsActivity and saves one
 * attachment event per entry. For each model, it loads the media file through AppImageLoader and
 * writes a JPEG to the model's thumbUri. It then creates a video or image event from the
 * activity's SIP URI and the file path. Caption, thread, type, reply and state are filled in from
 * the activity before the event is saved. A failed thumbnail write is only logged, and the event
 * is still created and saved.
 */
package app.attachment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jalvatra.contacts.Contact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.VideoAttachmentEventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.features.attachment.MultiAttachmentModel;
import unique.packagename.features.attachment.MultiAttachmentsActivity;
import unique.packagename.util.imageloader.AppImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class AttachmentThumbnailSender implements Runnable {
    public final MultiAttachmentsActivity activity;

    public AttachmentThumbnailSender(MultiAttachmentsActivity multiAttachmentsActivity) {
        this.activity = multiAttachmentsActivity;
    }

    @Override
    public void run() {
        Iterator it = this.activity.attachments.iterator();
        while (it.hasNext()) {
            EventData eventData;
            MultiAttachmentModel next = (MultiAttachmentModel) it.next();
            // A mediaType of 3 takes the branch that produces a video event; every other value is
            // handled as an image.
            if (next.mediaType == 3) {
                // No target size is passed here, so the loader decides the bitmap size; the
                // thumbnail is stored at JPEG quality 90.
                Bitmap bitmap = AppImageLoader.getInstance().loadImageSync(next.fileUri.getPath(), null, null);
                File file = new File(next.thumbUri.getPath());
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("MultiAttachmentActivity", "error when creating thumbnail for video", e);
                }
                eventData = VideoAttachmentEventData.create(this.activity.sipUri.getFormattedUri(), next.fileUri.getPath());
                // The caption travels in the event's data map under the data5 key.
                eventData.data.put("data5", next.caption);
            } else {
                MultiAttachmentsActivity multiAttachmentsActivity = this.activity;
                Objects.requireNonNull(multiAttachmentsActivity);
                File file = new File(next.thumbUri.getPath());
                // Example: on a 1080×1920 display the requested size is 324×576, since each side
                // is multiplied by 0.3 and truncated to int.
                Display defaultDisplay = ((WindowManager) multiAttachmentsActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getSize(point);
                // Scale the image thumbnail to 30% of the screen size
                Bitmap bitmap = AppImageLoader.getInstance().loadImageSync(next.fileUri.getPath(), new ImageSize((int) (((float) point.x) * 0.3f), (int) (((float) point.y) * 0.3f)), AppImageLoader.exactPhotoOptions);
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    Log.e("MultiAttachmentActivity", "error when creating thumbnail for image", e);
                }
                eventData = ImageAttachmentEventData.create(this.activity.sipUri.getFormattedUri(), next.fileUri.getPath());
                eventData.data.put("data5", next.caption);
            }
            Contact contact = this.activity.contact;
            // With a contact the thread is built from it; otherwise a thread is named after the
            // event's display name.
            if (contact != null) {
                eventData.thread = ThreadData.createFromContact(eventData, contact);
            } else {
                eventData.thread = new ThreadData(eventData, eventData.displayName);
            }
            eventData.type = this.activity.type;
            eventData.replay = this.activity.replayMessage;
            Contact contact2 = this.activity.contact;
            // Only when the contact's first visible phone is flagged broadcast is state
            // overwritten with -2; otherwise the state set by create stays.
            if (contact2 != null && contact2.getFirstVisiblePhone() != null && this.activity.contact.getFirstVisiblePhone().broadcast) {
                eventData.state = -2;
            }
            MultiAttachmentsActivity multiAttachmentsActivity = this.activity;
            Objects.requireNonNull(multiAttachmentsActivity);
            eventData.error = "";
            eventData.processTimestamp = 0L;
            eventData.save(multiAttachmentsActivity, false);
        }
    }
}
