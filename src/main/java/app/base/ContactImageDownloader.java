/*
 * Image-loader downloader that adjusts three sources. HTTP requests get a Basic Authorization
 * header built from the stored credentials. Contact photos are opened either directly or through
 * the contacts provider. Local video files become a JPEG thumbnail instead of being read as raw
 * bytes. Each open failure is logged and returns null rather than throwing.
 */
package app.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.account2.SettingsManagerImpl;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;

public class ContactImageDownloader extends BaseImageDownloader {

    public ContactImageDownloader(Context context) {
        super(context);
    }

    @Override
    public HttpURLConnection createConnection(String url, Object extra) throws IOException {

        HttpURLConnection conn = super.createConnection(url, extra);
        {
            SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
            // Example: user name a and password b give a:b, sent as Basic YTpi; a null value is
            // formatted as the text null. NO_WRAP keeps line breaks out of the encoding, which a
            // header value cannot carry.
            String auth = String.format("%s:%s", settingsManager.getUserName(), settingsManager.getPassword());
            String basic = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", basic);
            return conn;
        }
    }

    @Override
    public InputStream getContactPhotoStream(Uri uri) {
        // Paths containing photo are opened as given. Any other contact URI goes through
        // openContactPhotoInputStream with high resolution preferred, which returns null when the
        // contact has no photo.
        if (uri.getPath().contains("photo")) {
            try {
                return context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                Log.i("CommonDownloader", "cannot open photo stream FileNotFoundException:" + e.getMessage());
                return null;
            }
        } else {
            try {
                return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri, true);
            } catch (IllegalArgumentException e) {
                Log.i("CommonDownloader", "cannot open photo stream IllegalArgumentException:" + e.getMessage());
                return null;
            }
        }
    }

    @Override
    public InputStream getStreamFromFile(String imageUri, Object extra) {
        String filePath = ImageDownloader.Scheme.FILE.crop(imageUri);

        // The extension comes from the URI text, so a path with no extension, or one without a
        // known MIME type, is read as a plain file. Example: a.mp4 maps to video/mp4 and takes the
        // thumbnail branch.
        String extension = MimeTypeMap.getFileExtensionFromUrl(imageUri);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        boolean isVideoFile = mimeType != null && mimeType.startsWith("video/");
        if (isVideoFile) {
            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            if (bmThumbnail != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmThumbnail.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                return new ByteArrayInputStream(baos.toByteArray());
            }
            return null;

        } else {
            try {
                BufferedInputStream bfis = new BufferedInputStream(new FileInputStream(filePath), 32 * 1024);
                // Wraps the 32 KB buffered stream with the file length, so the loader sees the
                // total size.
                int fileSize = (int) new File(filePath).length();
                return new ContentLengthInputStream(bfis, fileSize);
            } catch (FileNotFoundException e) {
                Log.w("CommonDownloader", "Cannot find file:" + filePath);
                return null;
            }
        }


    }

}
