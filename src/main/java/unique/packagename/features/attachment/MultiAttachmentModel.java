/*
 * Copies one picked media URI into a private attachments folder and keeps the paths of the copy,
 * its thumbnail and the source, plus a media type and a caption. It is Parcelable so the list can
 * move between activity instances. The constructor does all the work: it resolves a MIME type,
 * picks a type code and suffix, finds an unused file name, copies the content and derives a
 * thumbnail path beside the copy.
 */
package unique.packagename.features.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import unique.packagename.events.data.EventData;
import unique.packagename.util.StorageUtils;

public class MultiAttachmentModel implements Parcelable {

    public Uri fileUri;
    public Uri thumbUri;
    public Uri sourceUri;
    public String caption;
    public int mediaType;

    public static final Parcelable.Creator<MultiAttachmentModel> CREATOR = new Parcelable.Creator() {
        public MultiAttachmentModel createFromParcel(Parcel in) {
            return new MultiAttachmentModel(in);
        }

        public MultiAttachmentModel[] newArray(int size) {
            return new MultiAttachmentModel[size];
        }
    };

    public MultiAttachmentModel(Context ctx, Uri mediaUri) {
        this.sourceUri = mediaUri;
        File copyFile;

        String mimeType;
        String suffix = null;
        // Content URIs get their type from the resolver. Any other scheme falls back to the
        // extension in the URI text, lowercased so that "JPG" and "jpg" map alike.
        if (mediaUri.getScheme().equals("content")) {
            ContentResolver cr = ctx.getContentResolver();
            mimeType = cr.getType(mediaUri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mediaUri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        // Video gets type 3 and an .mp4 copy. Images, and URIs with no known MIME type, are both
        // treated as images with a .jpg copy.
        if (mimeType != null) {
            if (mimeType.startsWith("video/")) {
                mediaType = 3;
                suffix = ".mp4";
            } else if (mimeType.startsWith("image/")) {
                mediaType = 2;
                suffix = ".jpg";
            }
        } else {
            mediaType = 2;
            suffix = ".jpg";
        }

        // The time stamp counts milliseconds, so two picks copied within one get a number added;
        // with one shared file the first upload would take it away from the second.
        String name = EventData.createTimestampId();
        copyFile = new File(StorageUtils.getHiddenStoragePath("attachments/"), name + suffix);
        for (int i = 1; copyFile.exists(); i++) {
            copyFile = new File(StorageUtils.getHiddenStoragePath("attachments/"), name + "_" + i + suffix);
        }

        // A failed copy is only logged; fileUri below is still set to the chosen path.
        try {
            StorageUtils.copyUriToFile(ctx, mediaUri, copyFile);
        } catch (IOException e) {
            Log.e("MultiAttachmentModel", "", e);
        }

        fileUri = Uri.parse(copyFile.getPath());

        // Only the path is derived here; this class never writes the thumbnail. Example:
        // /a/attachments/123.mp4 becomes /a/attachments/thumb_123.mp4, and for video the text
        // after the last dot is swapped, giving thumb_123.jpg.
        StringBuilder thumbFilePath = new StringBuilder(fileUri.getPath());
        thumbFilePath.replace(fileUri.getPath().lastIndexOf("/"), fileUri.getPath().lastIndexOf("/") + 1, "/thumb_");

        if (mediaType == 3) {
            int start = thumbFilePath.lastIndexOf(".") + 1;
            int end = thumbFilePath.length();
            thumbFilePath.replace(start, end, "jpg");
        }

        thumbUri = Uri.parse(thumbFilePath.toString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The Parcel constructor reads these back in exactly this order; changing one side alone
        // shifts every later field.
        out.writeInt(mediaType);
        out.writeParcelable(sourceUri, flags);
        out.writeParcelable(fileUri, flags);
        out.writeParcelable(thumbUri, flags);
        out.writeString(caption);
    }

    public MultiAttachmentModel(Parcel in) {
        mediaType = in.readInt();
        sourceUri = in.readParcelable(Uri.class.getClassLoader());
        fileUri = in.readParcelable(Uri.class.getClassLoader());
        thumbUri = in.readParcelable(Uri.class.getClassLoader());
        caption = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
