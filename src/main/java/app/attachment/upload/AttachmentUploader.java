/*
 * Uploads a file attachment with its recipients and an optional JPEG thumbnail as one multipart
 * POST, then reports progress and the outcome as Progress events for the related EventData. It
 * runs either as an AsyncTask (doInBackground, then onPostExecute) or synchronously through
 * upload; both paths call uploadAttachment and then reportResult. performUpload builds a fresh
 * OkHttp client and Retrofit UploadApi on every call. It streams the file through FileRequestBody,
 * which posts a progress event before each chunk it writes. sendRecipients is a separate PUT that
 * sends only the recipients for an existing attachment id and returns the HTTP status.
 */
package app.attachment.upload;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import unique.packagename.VippieApplication;
import unique.packagename.attachement.AttachmentDownloader;
import unique.packagename.events.data.EventData;

/**
 * Each progress Pair holds bytes done and total bytes. The result carries the server's reply text
 * and the file size.
 */
public class AttachmentUploader extends AsyncTask<Void, Pair<Long, Long>, AttachmentUploader.UploadResult> {
    private static final String TAG = "AttachmentUploader";
    /**
     * Built once when the class loads. performUpload and sendRecipients each build their URL again
     * on every call.
     */
    public static final String attachmentUrl = VippieApplication.getAppState().buildUrl("/attachment") + "/";
    public final String filePath;
    public final String recipients;
    public final String mimeType;
    public String thumbnailPath;
    public final EventData eventData;
    /**
     * The task holds the Context strongly for its whole life; only FileRequestBody wraps it in a
     * weak reference.
     */
    @SuppressLint("StaticFieldLeak")
    public final Context context;

    public AttachmentUploader(String filePath, String recipients, String mimeType, String thumbnailPath, EventData eventData, Context context) {
        this.filePath = filePath;
        this.recipients = recipients;
        this.mimeType = mimeType;
        this.thumbnailPath = thumbnailPath;
        this.eventData = eventData;
        this.context = context;
    }

    /**
     * Sends the recipients as a multipart PUT to the attachment URL ending in the given uuid,
     * using Basic auth from the stored account. Returns the HTTP status code, or 998 when the
     * request fails with an IOException.
     */
    public static int sendRecipients(String recipients, String uuid) {
        AbstractHttpClient httpclient = new DefaultHttpClient();
        HttpPut httpPut = new HttpPut(VippieApplication.getAppState().buildUrl("/attachment") + "/" + uuid);
        SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
        String signature = String.format("%s:%s", sm.getUserName(), sm.getPassword());
        // NO_WRAP keeps the Base64 value on one line; a line break inside a header value would
        // corrupt the request.
        httpPut.setHeader("Authorization", ("Basic " + Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP)));
        httpPut.setHeader("User-Agent", CommonUtils.getUserAgent());
        MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
        multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        multipartEntity.addTextBody("r", recipients);
        HttpEntity entity = multipartEntity.build();
        httpPut.setEntity(entity);
        try {
            HttpResponse httpResp = httpclient.execute(httpPut);
            int responseCode = httpResp.getStatusLine().getStatusCode();
            return responseCode;
        } catch (IOException e) {
            Log.e(TAG, "UploadRecipientsToServer", e);
            // 998 lies outside the HTTP status range of 100 to 599, so callers can tell an I/O
            // failure from a server reply.
            return 998;
        } finally {
            // Runs on success and on failure, so the client's connections are always released.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Runs the task's steps in order on the caller's thread, network calls included. On Android it
     * must therefore not be called from the main thread.
     */
    public static UploadResult upload(String filePath, String recipients, String mimeType, String thumbnailPath, EventData eventData, Context context) {
        AttachmentUploader task = new AttachmentUploader(filePath, recipients, mimeType, thumbnailPath, eventData, context);
        UploadResult uploadResult;
        task.onPreExecute();
        uploadResult = task.uploadAttachment();
        task.reportResult(uploadResult);
        return uploadResult;
    }

    /**
     * Falls back to response "-1" with size 0 if performUpload throws an IOException.
     */
    public UploadResult uploadAttachment() {
        UploadResult uploadResult;
        try {
            uploadResult = performUpload(filePath, recipients, mimeType, thumbnailPath, eventData);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            uploadResult = new UploadResult("-1", 0L);
        }
        return uploadResult;
    }

    public void reportResult(UploadResult uploadResult) {
        if (eventData != null) {
            // Success means the reply has more than three characters. "500" has three and "-1" has
            // two, so both fallbacks are reported as failures.
            if (uploadResult.response.length() > 3) {
                UploadProgress.markSuccessful(null, eventData, uploadResult.size).post();
            } else {
                UploadProgress.markFailed(null, eventData, uploadResult.response).post();
            }
        }
    }

    public static class UploadResult {
        public final String response;
        public final long size;

        public UploadResult(String response, long size) {
            this.response = response;
            this.size = size;
        }
    }

    /**
     * Posts the recipients part, the file part and, if thumbnailPath is set, a thumbnail part. The
     * result holds the reply text and the file's length. A missing body or a failed call gives
     * "500".
     */
    public final UploadResult performUpload(String path, String recipients, String mimeType, String thumbnailPath, EventData eventData) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(AuthInterceptor.INSTANCE);
        // Six minutes equals 360 seconds, so connect, read and write all share the same limit.
        builder.connectTimeout(6L, TimeUnit.MINUTES);
        builder.readTimeout(360L, TimeUnit.SECONDS);
        builder.writeTimeout(360L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        // Retrofit instance with a Gson converter. The URL, read per upload, ends in "/", as Retrofit
        // requires of a base URL.
        Retrofit retrofit = new Retrofit.Builder().client(client).baseUrl(VippieApplication.getAppState().buildUrl("/attachment") + "/")
                .addConverterFactory(GsonConverterFactory.create(new Gson())).build();
        // The @POST paths begin with "/", so Retrofit resolves them against the host root and
        // drops the base URL's own path.
        UploadApi uploadApi = retrofit.create(UploadApi.class);

        File file = new File(path);
        File thumbnail = null;
        if (thumbnailPath != null) {
            thumbnail = new File(thumbnailPath);
        }

        // The recipients part is encoded as UTF-8.
        Charset charset = StandardCharsets.UTF_8;
        // A null filename and a null media type give a plain form field named "r", with no
        // filename and no Content-Type.
        MultipartBody.Part recipientsPart = MultipartBody.Part.createFormData("r",null,RequestBody.create(null,recipients.getBytes(charset)));

        FileRequestBody.FileInfo fileInfo = new FileRequestBody.FileInfo();
        // File.length returns 0 for a missing file. The open in writeTo then fails, and the call
        // ends in the "500" fallback.
        fileInfo.size = file.length();
        fileInfo.uri = Uri.fromFile(file);
        // Type ORIG makes each progress event from this body report size type FULL.
        FileRequestBody filePart = new FileRequestBody(this.context, fileInfo, eventData, AttachmentDownloader.Type.ORIG, mimeType);
        MultipartBody.Part formpart = MultipartBody.Part.createFormData("datafile",file.getName(),filePart);

        Call<ResponseBody> call;
        if (thumbnail != null) {
            MediaType mediaType = MediaType.parse("image/jpeg");
            // The thumbnail is sent as a plain file body, so it posts no progress events.
            MultipartBody.Part thumbpart = MultipartBody.Part.createFormData("thumbnail",thumbnail.getName(), RequestBody.create(mediaType,thumbnail));
            call = uploadApi.uploadEmcdWithThumbnail(recipientsPart, formpart, thumbpart);
        } else {
            call = uploadApi.uploadEmcd(recipientsPart, formpart);
        }

        UploadResult result;
        try {
            // Retrofit returns a null body for a non-2xx reply. That case is recorded as "500" but
            // still carries the file size.
            ResponseBody responseBody = call.execute().body();
            if (responseBody!=null) {
                // Decoded with the response's charset, UTF-8 when it names none; the body is closed
                // even if decoding fails.
                String response = responseBody.string();
                result = new UploadResult(response, filePart.fileInfo.size);
            } else {
                result = new UploadResult("500",filePart.fileInfo.size);
            }
        } catch (IOException e) {
            Log.e(TAG,"",e);
            // A transport failure reports size 0, unlike the non-2xx case above.
            result = new UploadResult("500",0);
        }
        return result;
    }

    @Override
    public UploadResult doInBackground(Void... voids) {
        return uploadAttachment();
    }

    @Override
    public void onPostExecute(UploadResult result) {
        reportResult(result);
    }

    @Override
    public void onProgressUpdate(Pair<Long, Long>[] longs) {
        if (eventData != null) {
            unique.packagename.attachement.Progress.ofUpdate(null, eventData, longs[0].first, longs[0].second).post();
        }
    }

    /**
     * Streams a content Uri as a request body and posts a progress event for each chunk as OkHttp
     * writes it.
     */
    public static class FileRequestBody extends RequestBody {
        public static final String TAG = "c$a";
        /**
         * A weak reference keeps the request body from holding the Context alive. If the Context
         * is collected, opening the stream fails, the error is logged and the write fails with an
         * IOException.
         */
        public WeakReference<Context> contextRef;
        public FileInfo fileInfo;
        public final AttachmentDownloader.Type sizeType;
        public final String mediaType;
        public ProgressListener listener;

        public FileRequestBody(Context context, FileInfo fileInfo, EventData eventData, AttachmentDownloader.Type sizeType, String mediaType) {
            this.contextRef = new WeakReference<>(context);
            this.fileInfo = fileInfo;
            this.sizeType = sizeType;
            this.mediaType = mediaType;
            // The listener pairs this body with the event data; writeTo reads both back to report
            // progress.
            this.listener = new EventBinding(this,eventData);
        }

        @Override
        public long contentLength() {
            // Must match the number of bytes writeTo streams, since it sets the declared request
            // length.
            return fileInfo.size;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse(mediaType);
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long allReaded = 0;
            final long size = fileInfo.size;
            final int bufferSize = 48192;
            final byte[] buffer = new byte[bufferSize];

            InputStream is = null;
            try {
                // A cleared Context makes cr null. requireNonNull then throws, the catch below
                // logs it, and is stays null.
                ContentResolver cr = contextRef.get() != null ? contextRef.get().getContentResolver() : null;
                is = Objects.requireNonNull(cr).openInputStream(fileInfo.uri);
            } catch (Exception e) {
                Log.e(TAG, "Error getting input stream for upload", e);
            }
            if (is == null) {
                throw new IOException("No input stream for upload");
            }
            try (InputStream input = is) {
                // allReaded grows only after each write, so each event reports the bytes sent
                // before that chunk. If every read fills the buffer, a 100000-byte file reports 0,
                // then 48192, then 96384, and never 100000.
                for (int readed; (readed = input.read(buffer)) != -1; allReaded += readed) {
                    EventBinding binding = (EventBinding) listener;
                    FileRequestBody callback = binding.callback;
                    Objects.requireNonNull(callback);
                    callback.onProgress(binding.eventData, allReaded, size);
                    sink.write(buffer, 0, readed);
                }
            }
        }

        public interface ProgressListener {
        }

        private void onProgress(final EventData eventData, final long allReaded, final long size) {
            if (eventData != null) {
                // ORIG maps to FULL; every other type, null included, maps to THUMBNAIL.
                unique.packagename.attachement.Progress.ofUpdate(this.sizeType != null && this.sizeType.equals(AttachmentDownloader.Type.ORIG) ? unique.packagename.attachement.Progress.AttachmentSizeType.FULL : unique.packagename.attachement.Progress.AttachmentSizeType.THUMBNAIL, eventData, allReaded, size).post();
            }
        }

        public static class FileInfo {
            public long size;
            public Uri uri;
        }
    }

    /**
     * Retrofit multipart endpoints. Each part carries its own form name, set when it is built.
     */
    public interface UploadApi {
        @Multipart
        @POST("/attachment/")
        Call<ResponseBody> upload(@Part MultipartBody.Part recipients, @Part MultipartBody.Part file);

        @Multipart
        @POST("/attachment/")
        Call<ResponseBody> uploadWithThumbnail(@Part MultipartBody.Part recipients, @Part MultipartBody.Part file, @Part MultipartBody.Part thumbnail);

        @Multipart
        @POST("/emcd/attachment/")
        Call<ResponseBody> uploadEmcd(@Part MultipartBody.Part recipients, @Part MultipartBody.Part file);

        @Multipart
        @POST("/emcd/attachment/")
        Call<ResponseBody> uploadEmcdWithThumbnail(@Part MultipartBody.Part recipients, @Part MultipartBody.Part file, @Part MultipartBody.Part thumbnail);
    }

}
