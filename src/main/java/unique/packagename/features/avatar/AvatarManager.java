/*
 * Keeps a single manager that maps each AvatarType to a file path and talks to the server with
 * form or multipart POSTs that carry the current login and password. Every request goes through
 * post, which reads the whole reply into memory. Downloads then pass through save, which writes
 * the file or maps the status to a result code. The first onRegistered call starts a background
 * handler thread and takes the shared database. Each call then queues message 0. checkAvatars
 * writes to vippie_avatars only once that database is set.
 */
package unique.packagename.features.avatar;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import app.attachment.upload.AttachmentUploader.UploadResult;
import app.avatar.AvatarHandler;
import app.avatar.AvatarListener;
import app.base.DatabaseHelper;
import app.device.CommonUtils;
import app.http.FastPostHttp;
import app.sip.registration.SipClient;
import unique.packagename.VippieApplication;
import unique.packagename.util.StorageUtils;

/**
 * Avatars of the user, contacts and groups: where they are kept, their upload to and download from
 * the provider, and the vippie_avatars table of the last change seen per login. Download results:
 * 2 done, 1 the server has no avatar, 3 the request failed.
 */
public class AvatarManager implements SipClient.RegistrationListener {

    /**
     * Each kind picks its file in getPath; MY_PROFILE ignores the id and uses the current user's
     * name.
     */
    public enum AvatarType {
        MY_PROFILE, FULL_SIZE, TEMP_THUMBNAIL, VIDEO, GROUP_VIDEO, GROUP_VIDEO_THUMBNAIL
    }

    private static final String TAG = "AvatarManager";
    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static AvatarManager instance;

    /**
     * Copy-on-write, so notifyListeners can iterate while other threads add or remove listeners
     * without a ConcurrentModificationException.
     */
    public final List<AvatarListener> listeners = new CopyOnWriteArrayList<AvatarListener>();
    /**
     * Null until the first onRegistered copies DatabaseHelper.database; while it is null,
     * checkAvatars downloads files but writes no rows.
     */
    public SQLiteDatabase database;
    /**
     * Set once by onRegistered under this object's lock; hasHandler reads it under the same lock.
     */
    public Handler handler;

    public static synchronized AvatarManager getInstance() {
        if (instance == null) {
            instance = new AvatarManager();
        }
        return instance;
    }

    public String getMyAvatarPath() {
        // One file per user name, so login 123 gives avatars/123av.jpg under the hidden storage
        // path.
        return StorageUtils.getHiddenStoragePath("avatars/") + SettingsManagerImpl.getInstance().getUserName() + "av.jpg";
    }

    public static String getContactVideoPath(String fileId) {
        return StorageUtils.getHiddenStoragePath("avatars/") + fileId + ".mp4";
    }

    public static String getGroupVideoPath(String number) {
        // Group files carry a gc_ prefix, so group 42 gives gc_42.mp4 and gc_42_thumb.jpg, kept
        // apart from contact files named by id alone.
        return StorageUtils.getHiddenStoragePath("avatars/") + "gc_" + number + ".mp4";
    }

    public static String getGroupVideoThumbnailPath(String number) {
        return StorageUtils.getHiddenStoragePath("avatars/") + "gc_" + number + "_thumb.jpg";
    }

    /** Where an avatar of this kind for this login or number is stored. */
    public String getPath(String id, AvatarType type) {
        switch (type) {
            case MY_PROFILE:
                return getMyAvatarPath();
            case TEMP_THUMBNAIL:
                // Temporary thumbnails go under temp/, not avatars/, so id 7 gives
                // temp/7_thumbnail.jpg.
                return StorageUtils.getHiddenStoragePath("temp/") + id + "_thumbnail.jpg";
            case VIDEO:
                return getContactVideoPath(id);
            case GROUP_VIDEO:
                return getGroupVideoPath(id);
            case GROUP_VIDEO_THUMBNAIL:
                return getGroupVideoThumbnailPath(id);
            // FULL_SIZE falls through to here and is stored as <id>.jpg.
            default:
                return StorageUtils.getHiddenStoragePath("avatars/") + id + ".jpg";
        }
    }

    public synchronized boolean hasHandler() {
        return handler != null;
    }

    /**
     * Adds the current login and password as plain-text parts l and p; downloadGroupAvatar builds
     * its request body this way.
     */
    public void addCredentials(SettingsManagerImpl settings, MultipartEntity entity) throws Exception {
        entity.addPart("l", new StringBody(settings.getUserName(), ContentType.TEXT_PLAIN));
        entity.addPart("p", new StringBody(settings.getPassword(), ContentType.TEXT_PLAIN));
    }

    /** The avatar of a login from /avatar.ashx; width and height ask for a scaled copy when above 0. */
    public int downloadAvatar(String login, int width, int height, AvatarType type) {
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("l", settings.getUserName()));
        pairs.add(new BasicNameValuePair("p", settings.getPassword()));
        pairs.add(new BasicNameValuePair("a", "get"));
        pairs.add(new BasicNameValuePair("av", login));
        // Scaling is asked for only when both sizes are positive; checkAvatars passes 0 and 0 to
        // get the full image.
        if (width > 0 && height > 0) {
            pairs.add(new BasicNameValuePair("w", Integer.toString(width)));
            pairs.add(new BasicNameValuePair("h", Integer.toString(height)));
        }
        try {
            // save gives 2 after writing the file and 1 or 3 for other replies; an IOException
            // from the request or the write is turned into 3.
            return save(post(VippieApplication.getAppState().buildUrl("/avatar.ashx"), new UrlEncodedFormEntity(pairs, "UTF-8")),
                    getPath(login, type));
        } catch (IOException e) {
            Log.w(TAG, "downloadAvatar " + login, e);
            return 3;
        }
    }

    /**
     * Posts entity to url and stores the reply as the avatar of number. Without overwrite an
     * existing file counts as done; notify tells the listeners after a download.
     */
    public int downloadAvatar(String number, AvatarType type, HttpEntity entity, String url, boolean overwrite, boolean notify) {
        String path = getPath(number, type);
        // Without overwrite, an existing file returns 2 at once, with no request and no listener
        // call.
        if (!overwrite && new File(path).exists()) {
            return 2;
        }
        try {
            int result = save(post(url, entity), path);
            // Listeners hear only of written files, and notifyListeners passes the user's own
            // avatar path whatever number was downloaded.
            if (result == 2 && notify) {
                notifyListeners();
            }
            return result;
        } catch (IOException e) {
            Log.w(TAG, "downloadAvatar " + url, e);
            return 3;
        }
    }

    /** kind is "image", "video" or "video-thumbnail": /avatar/group/&lt;kind&gt;/&lt;group id&gt;. */
    public int downloadGroupAvatar(String groupId, AvatarType type, String kind) {
        MultipartEntity entity = new MultipartEntity();
        try {
            // Failing to build the credential parts returns 3 without sending a request.
            addCredentials(SettingsManagerImpl.getInstance(), entity);
        } catch (Exception e) {
            return 3;
        }
        // Group downloads always overwrite the local file and never notify listeners.
        return downloadAvatar(groupId, type, entity,
                VippieApplication.getAppState().buildUrl("/avatar/group/" + kind + "/" + groupId), true, false);
    }

    /** Uploads the user's avatar; the reply is its new timestamp, or "" when the upload failed. */
    public static String uploadAvatar(String path) {
        MultipartEntityBuilder builder = credentials();
        builder.addTextBody("a", "add");
        // The file is sent as image/jpeg under its own file name.
        builder.addBinaryBody("datafile", new File(path), ContentType.create("image/jpeg"), new File(path).getName());
        try {
            Reply reply = post(VippieApplication.getAppState().buildUrl("/avatar.ashx"), builder.build());
            // A non-200 status and an IOException both give the empty string, so callers cannot
            // tell them apart.
            return reply.status == 200 ? new String(reply.body, "UTF-8") : "";
        } catch (IOException e) {
            Log.w(TAG, "uploadAvatar", e);
            return "";
        }
    }

    /** Uploads a group photo or video (with its thumbnail); the reply is the server's JSON. */
    public static String uploadGroupAvatar(String path, String thumbnailPath, String params, String mimeType) {
        MultipartEntityBuilder builder = credentials();
        // params goes out as a JSON part named pm, alongside the file.
        builder.addTextBody("pm", params, ContentType.APPLICATION_JSON);
        builder.addBinaryBody("datafile", new File(path), ContentType.create(mimeType), new File(path).getName());
        // The thumbnail part is optional; with a null path only the main file is posted.
        if (thumbnailPath != null) {
            builder.addBinaryBody("thumbnail", new File(thumbnailPath), ContentType.create("image/jpeg"), new File(thumbnailPath).getName());
        }
        try {
            Reply reply = post(VippieApplication.getAppState().buildUrl("/avatar/group"), builder.build());
            // A failure gives "{}", an empty JSON object, so callers can still parse the result.
            return reply.status == 200 ? new String(reply.body, "UTF-8") : "{}";
        } catch (IOException e) {
            Log.w(TAG, "uploadGroupAvatar", e);
            return "{}";
        }
    }

    /** Uploads a file to urlPath; the result holds the reply text, or the HTTP status when empty or not 200. */
    public static UploadResult uploadFile(String path, String mimeType, String urlPath) throws IOException {
        File file = new File(path);
        MultipartEntityBuilder builder = credentials();
        builder.addBinaryBody("datafile", file, ContentType.create(mimeType), file.getName());
        Reply reply = post(VippieApplication.getAppState().buildUrl(urlPath), builder.build());
        // The body is decoded even on failure, so a 500 reply, or a 200 with an empty body, yields
        // the text "500" or "200" instead of a reply.
        String text = new String(reply.body, "UTF-8");
        // The second value is the local file's length in bytes, read after the upload; unlike the
        // other uploads, an IOException reaches the caller.
        return new UploadResult(reply.status == 200 && text.length() > 0 ? text : Integer.toString(reply.status), file.length());
    }

    public void notifyListeners() {
        // Computed once per call; null entries in the list are skipped.
        String path = getMyAvatarPath();
        for (AvatarListener listener : listeners) {
            if (listener != null) {
                listener.onAvatarReady(path);
            }
        }
    }

    /**
     * Asks which avatars changed after alc ([{"av": login, "ts": change}]), downloads them and
     * records the change in vippie_avatars.
     */
    public void checkAvatars(String alc) {
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("l", settings.getUserName()));
        pairs.add(new BasicNameValuePair("p", settings.getPassword()));
        pairs.add(new BasicNameValuePair("a", "check"));
        pairs.add(new BasicNameValuePair("alc", alc));
        String body = new FastPostHttp().execute(pairs, null, VippieApplication.getAppState().buildUrl("/avatar.ashx"), null).body;
        try {
            // A reply that is not a JSON array, or an item without av or ts, stops the loop there
            // and is only logged; rows written for earlier items stay.
            JSONArray changed = new JSONArray(body);
            for (int i = 0; i < changed.length(); i++) {
                JSONObject item = changed.getJSONObject(i);
                String login = item.getString("av");
                // Only a 2 result updates the table; a 1 (no avatar on the server) or a 3 keeps
                // the previous row.
                if (downloadAvatar(login, 0, 0, AvatarType.FULL_SIZE) == 2 && database != null) {
                    ContentValues values = new ContentValues();
                    values.put("vippie_login", login);
                    values.put("avatar_last_change", item.getString("ts"));
                    values.put("avatar_filename", getPath(login, AvatarType.FULL_SIZE));
                    values.put("downloaded", "1");
                    // Deleting before inserting keeps one row per login, holding the latest
                    // change.
                    database.delete("vippie_avatars", "vippie_login = ?", new String[]{login});
                    database.insert("vippie_avatars", null, values);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "checkAvatars: " + body, e);
        }
    }

    @Override
    public void onRegistered(SipClient client) {
        // The lock ensures that concurrent registrations create only one handler thread and copy
        // the database reference once.
        synchronized (this) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread(TAG);
                thread.start();
                // AvatarHandler gets this manager and the new thread's looper, so its messages run
                // off the calling thread.
                handler = new AvatarHandler(this, thread.getLooper());
            }
            if (database == null) {
                database = DatabaseHelper.database;
            }
        }
        // Message 0 is queued on every registration, including repeated ones, once the handler
        // exists.
        handler.sendEmptyMessage(0);
    }

    /**
     * The other registration events need no avatar work.
     */
    @Override
    public void onClosed(SipClient client) {
    }

    @Override
    public void onRegistering(SipClient client) {
    }

    @Override
    public void onStatusChanged(SipClient client, int newStatus, int previousStatus, String reason) {
    }

    @Override
    public void onTransportError(SipClient client) {
    }

    @Override
    public void onUnregistered(SipClient client) {
    }

    /**
     * Starts every multipart request with the l and p text parts from the current settings;
     * callers add their own parts after them.
     */
    private static MultipartEntityBuilder credentials() {
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addTextBody("l", settings.getUserName());
        builder.addTextBody("p", settings.getPassword());
        return builder;
    }

    /**
     * Status and fully read body of one POST, so the connection's stream is done with before
     * callers inspect it.
     */
    private static class Reply {
        int status;
        byte[] body;
    }

    /**
     * A reply with no entity gets an empty body, which save treats as no avatar when the status is
     * 200.
     */
    private static Reply post(String url, HttpEntity entity) throws IOException {
        HttpPost request = new HttpPost(url);
        request.setHeader("User-Agent", CommonUtils.getUserAgent());
        request.setEntity(entity);
        HttpResponse response = FastPostHttp.createClient().execute(request);
        Reply reply = new Reply();
        reply.status = response.getStatusLine().getStatusCode();
        // toByteArray closes the reply's stream, also when reading it fails
        reply.body = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : new byte[0];
        return reply;
    }

    private static int save(Reply reply, String path) throws IOException {
        if (reply.status != 200 || reply.body.length == 0) {
            // For example, 404 or an empty 200 gives 1, and any other status such as 500 gives 3;
            // only a non-empty 200 reaches the write.
            return reply.status == 404 || reply.status == 200 ? 1 : 3;
        }
        // The whole file is replaced; close runs in finally so a failed write still releases the
        // stream, and the IOException goes to the caller.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(reply.body);
        } finally {
            out.close();
        }
        return 2;
    }
}
