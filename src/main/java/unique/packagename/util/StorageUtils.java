package unique.packagename.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.ImageAttachmentEventData;

/**
 * Where the app keeps its files: HIDDEN is the app's private files folder, PUBLIC a folder named
 * after the app under the shared pictures folder. Paths end with the given sub folder, e.g.
 * getHiddenStoragePath("avatars/") gives ".../files/avatars/"; the folder is created on demand.
 */
public class StorageUtils {

    /**
     * Chooses the root for getStoragePath: HIDDEN maps to hiddenRoot and PUBLIC maps to
     * publicRoot.
     */
    public enum StorageType {
        HIDDEN, PUBLIC
    }

    /** What the app needs to send a picked document. */
    public static class FileInfo {
        /**
         * Filled by getFileInfo, which never returns a FileInfo whose name is null.
         */
        public Uri uri;
        public String name;
        /**
         * Holds the part after the last dot, without the dot, or the extension mapped from
         * mimeType, which can be null.
         */
        public String extension;
        public String mimeType;
        /**
         * Size in bytes, taken from File.length or from the OpenableColumns.SIZE column.
         */
        public long size;
    }

    /**
     * Both roots end with "/" so a sub folder can be appended directly, and both stay null until
     * initPaths runs.
     */
    private static String hiddenRoot;
    private static String publicRoot;

    /**
     * Synchronized on the class, so two concurrent calls do not interleave their assignments or
     * their asset copies.
     */
    public static synchronized void initPaths(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        hiddenRoot = app.getFilesDir().getAbsolutePath() + "/";
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Gives the shared pictures folder plus the package name, e.g. ".../Pictures/<package>/".
        publicRoot = new File(pictures, app.getPackageName()).getAbsolutePath() + "/";
        // the bundled wallpapers, where the wallpaper gallery's entries point
        try {
            // hiddenRoot is already assigned at this point, so the ensurePaths call inside
            // getHiddenStoragePath does not re-enter initPaths.
            for (String name : app.getAssets().list("wallpaper")) {
                File wallpaper = new File(getHiddenStoragePath("wallpaper"), name);
                // Existing files are kept, so a wallpaper is copied at most once and is not
                // overwritten on later starts.
                if (!wallpaper.exists()) {
                    copyStream(app.getAssets().open("wallpaper/" + name), wallpaper);
                }
            }
        } catch (IOException e) {
            // A failed asset copy is only logged, and both roots stay set, so path lookups keep
            // working.
            Log.e("StorageUtils", "initPaths", e);
        }
    }

    /**
     * Initializes only when nothing has been set yet and an application context is available.
     */
    private static void ensurePaths() {
        if (hiddenRoot == null && VippieApplication.appContext != null) {
            initPaths(VippieApplication.appContext);
        }
    }

    /**
     * Example: ("avatars/", PUBLIC) gives publicRoot + "avatars/". The mkdirs result is ignored,
     * so an existing folder is not an error.
     */
    public static String getStoragePath(String subFolder, StorageType type) {
        ensurePaths();
        String path = (type == StorageType.PUBLIC ? publicRoot : hiddenRoot) + subFolder;
        new File(path).mkdirs();
        return path;
    }

    public static String getStoragePath(String subFolder) {
        return getStoragePath(subFolder, StorageType.HIDDEN);
    }

    public static String getHiddenStoragePath(String subFolder) {
        return getStoragePath(subFolder, StorageType.HIDDEN);
    }

    public static File getStorageDir(String subFolder) {
        return new File(getHiddenStoragePath(subFolder));
    }

    /**
     * An empty sub folder yields the public root itself, which is created if it is missing.
     */
    public static String getPublicRootDir() {
        return getStoragePath("", StorageType.PUBLIC);
    }

    /**
     * The destination is truncated or created by FileOutputStream, so an existing file at `to` is
     * replaced.
     */
    public static void copyFile(File from, File to) throws IOException {
        copyStream(new FileInputStream(from), to);
    }

    public static void copyFileByPath(String from, String to) throws IOException {
        copyFile(new File(from), new File(to));
    }

    public static void copyUriToFile(Context context, Uri uri, File to) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null for some providers, so that case is turned into an
        // IOException.
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        copyStream(in, to);
    }

    /**
     * Copies in 8 KiB chunks until read returns -1. The input is closed in the finally block even
     * when the output file cannot be opened.
     */
    private static void copyStream(InputStream in, File to) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /** Moves a file, copying it when a plain rename is not possible; false when nothing moved. */
    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        // A plain rename can fail, for example across file systems, in which case the method falls
        // back to copy and delete.
        if (src.renameTo(new File(to))) {
            return true;
        }
        try {
            copyFile(src, new File(to));
            // Returns the result of deleting the source. If the delete fails, the copy stays at
            // `to`, the source remains, and the method returns false.
            return src.delete();
        } catch (IOException e) {
            Log.e("StorageUtils", "renameFile", e);
            return false;
        }
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Saves as JPEG at quality 95 whatever the path's extension. IO errors are logged
            // rather than thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            Log.e("StorageUtils", "saveBitmapToFile", e);
        }
    }

    public static void saveVideoThumbnail(String videoPath, String thumbnailPath) {
        // MINI_KIND requests the small thumbnail. The result is null when no frame can be read,
        // and then nothing is written.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumb != null) {
            saveBitmapToFile(thumb, thumbnailPath);
        }
    }

    /** Makes the event's saved file visible to the gallery. */
    public static void scanMediaFile(Context context, EventData event) {
        // Only image attachment events are scanned; any other event type is silently ignored. No
        // completion callback is passed.
        if (event instanceof ImageAttachmentEventData) {
            ImageAttachmentEventData media = (ImageAttachmentEventData) event;
            MediaScannerConnection.scanFile(context, new String[]{media.getLocalFilePath()},
                    new String[]{media.getMimeType()}, null);
        }
    }

    /** A file path for file:// and media uris, else null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks for the DATA column. A provider that fails the query is logged, and null is
            // returned just as for an empty cursor.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e("StorageUtils", "getPathFromUri", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Name, size and type of a picked document, or null when the uri cannot be read. */
    public static FileInfo getFileInfo(Context context, Uri uri, String mimeType) {
        if (uri == null) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.uri = uri;
        // A caller-supplied MIME type wins; otherwise the resolver's type is used, which may be
        // null.
        info.mimeType = mimeType != null ? mimeType : context.getContentResolver().getType(uri);
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            if (!file.exists()) {
                return null;
            }
            info.name = file.getName();
            info.size = file.length();
        } else {
            // The column order in the projection fixes the indexes read below: name at 0, size at
            // 1.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // An empty cursor means the uri cannot be described, so null is returned; the
                // finally block still closes the cursor.
                if (!cursor.moveToFirst()) {
                    return null;
                }
                info.name = cursor.getString(0);
                info.size = cursor.getLong(1);
            } finally {
                cursor.close();
            }
        }
        // Without a name no extension can be derived, so the whole record is rejected even if the
        // size is known.
        if (info.name == null) {
            return null;
        }
        // Example: "report.final.pdf" gives "pdf" from the last dot. "README" has no dot, so the
        // extension comes from the MIME type.
        int dot = info.name.lastIndexOf('.');
        info.extension = dot >= 0 ? info.name.substring(dot + 1)
                : MimeTypeMap.getSingleton().getExtensionFromMimeType(info.mimeType);
        return info;
    }

    /** Human readable size: si uses 1000-based kB/MB, else 1024-based KiB/MiB. */
    public static String formatFileSize(long bytes, boolean si) {
        // Example: 1536 bytes with si false gives exp 1, prefix "Ki" and 1536/1024 = 1.5, so "1.5
        // KiB". With si true the result is "1.5 kB".
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp counts whole unit steps. For the largest long this is 6 with either unit, so
        // charAt(exp - 1) stays inside the six-letter prefix string.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        return String.format(java.util.Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
