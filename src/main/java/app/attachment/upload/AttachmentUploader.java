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

import j.d0;
import j.g0;
import j.t;
import j.v;
import j.w;
import j.x;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import k.g_2;
import k.h_2;

import n.b0;
import n.c0;
import n.i0.l_2;
import n.i0.o_2;
import n.i0.q;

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

public class AttachmentUploader extends AsyncTask<Void, Pair<Long, Long>, AttachmentUploader.UploadResult> {
    private static final String TAG = "AttachmentUploader";
    public static final String attachmentUrl = VippieApplication.getAppState().buildUrl("/attachment") + "/";
    public final String filePath;
    public final String recipients;
    public final String mimeType;
    public String thumbnailPath;
    public final EventData eventData;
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
     * Sends the recipient list for an already uploaded attachment. Returns the HTTP status code,
     * or 998 when the request throws an IOException.
     */
    public static int sendRecipients(String recipients, String uuid) {
        AbstractHttpClient httpclient = new DefaultHttpClient();
        HttpPut httpPut = new HttpPut(VippieApplication.getAppState().buildUrl("/attachment") + "/" + uuid);
        SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
        String signature = String.format("%s:%s", sm.getUserName(), sm.getPassword());
        // NO_WRAP keeps the Base64 credentials on one line, because a line break would split the
        // header value.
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
            return 998;
        }
    }

    /**
     * Runs the task's steps in order on the calling thread instead of through execute(). The
     * result is reported directly rather than through onPostExecute.
     */
    public static UploadResult upload(String filePath, String recipients, String mimeType, String thumbnailPath, EventData eventData, Context context) {
        AttachmentUploader task = new AttachmentUploader(filePath, recipients, mimeType, thumbnailPath, eventData, context);
        UploadResult uploadResult;
        task.onPreExecute();
        uploadResult = task.uploadAttachment();
        task.reportResult(uploadResult);
        return uploadResult;
    }

    public UploadResult uploadAttachment() {
        UploadResult uploadResult;
        try {
            uploadResult = performUpload(filePath, recipients, mimeType, thumbnailPath, eventData);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            // "-1" is three characters long, so reportResult treats it as a failure.
            uploadResult = new UploadResult("-1", 0L);
        }
        return uploadResult;
    }

    /**
     * A response longer than three characters counts as success, so the short codes "-1" and "500"
     * are reported as failures. Nothing is reported when eventData is null.
     */
    public void reportResult(UploadResult uploadResult) {
        if (eventData != null) {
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
     * Builds the client, the service proxy and the multipart body, then runs the call on the
     * calling thread. Any outcome other than a thrown IOException becomes an UploadResult, with
     * "500" standing for a failed or empty response.
     */
    public final UploadResult performUpload(String path, String recipients, String mimeType, String thumbnailPath, EventData eventData) throws IOException {
        x.b_2 builder = new x.b_2();
        builder.d.add(AuthInterceptor.INSTANCE);
        // The three timeouts are all six minutes, written once in minutes and twice in seconds.
        builder.t = j.i0.c_2.d("timeout", 6L, TimeUnit.MINUTES);
        builder.u = j.i0.c_2.d("timeout", 360L, TimeUnit.SECONDS);
        builder.v = j.i0.c_2.d("timeout", 360L, TimeUnit.SECONDS);
        x client = new x(builder);

        // Retrofit instance with a Gson converter, assembled by hand
        n.x platform = n.x.a;
        ArrayList converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        Objects.requireNonNull(attachmentUrl, "baseUrl == null");
        t.a urlBuilder = new t.a();
        urlBuilder.c(null, attachmentUrl);
        t baseUrl = urlBuilder.a();
        List<String> pathSegments = baseUrl.f;
        // A base URL ending in "/" gives an empty last path segment. attachmentUrl always appends
        // "/", so this check holds for the shown value.
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        converterFactories.add(new n.h0.a.a(new Gson()));
        Executor callbackExecutor = platform.b();
        ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
        allCallAdapterFactories.addAll(platform.a(callbackExecutor));
        // The capacity fits exactly the three groups added below: one built-in factory, the Gson
        // factory and the platform factories.
        ArrayList allConverterFactories = new ArrayList<>(platform.d() + converterFactories.size() + 1);
        allConverterFactories.add(new n.a());
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(platform.c());
        c0 retrofit = new c0(client, baseUrl, Collections.unmodifiableList(allConverterFactories),
                Collections.unmodifiableList(allCallAdapterFactories), callbackExecutor, false);

        // The proxy can only be built for a plain interface that extends nothing, so these checks
        // fail early with a clear message.
        if (!UploadApi.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        if (UploadApi.class.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
        // Methods are validated up front only when this flag is set. Default and static methods
        // are skipped because they carry no request annotations.
        if (retrofit.g) {
            for (Method method : UploadApi.class.getDeclaredMethods()) {
                if (!platform.f(method) && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.b(method);
                }
            }
        }
        UploadApi uploadApi = (UploadApi) Proxy.newProxyInstance(UploadApi.class.getClassLoader(),
                new Class[]{UploadApi.class}, new b0(retrofit, UploadApi.class));

        File file = new File(path);
        File thumbnail = null;
        if (thumbnailPath != null) {
            thumbnail = new File(thumbnailPath);
        }

        // The recipients part is encoded with this default charset before the variable may be
        // reassigned from the response's content type below.
        Charset charset = j.i0.c_2.i;
        w.b_2 recipientsPart = w.b_2.b("r",null,d0.c(null,recipients.getBytes(charset)));

        FileRequestBody.FileInfo fileInfo = new FileRequestBody.FileInfo();
        // File.length() gives 0 for a missing file. That 0 becomes both the declared content
        // length and the reported size.
        fileInfo.size = file.length();
        fileInfo.uri = Uri.fromFile(file);
        FileRequestBody filePart = new FileRequestBody(this.context, fileInfo, eventData, AttachmentDownloader.Type.ORIG, mimeType);
        w.b_2 formpart = w.b_2.b("datafile",file.getName(),filePart);

        n.b_2<g0> call;
        if (thumbnail != null) {
            v mediaType = v.b("image/jpeg");
            w.b_2 thumbpart = w.b_2.b("thumbnail",thumbnail.getName(), new j.c0(mediaType,thumbnail));
            call = uploadApi.uploadEmcdWithThumbnail(recipientsPart, formpart, thumbpart);
        } else {
            call = uploadApi.uploadEmcd(recipientsPart, formpart);
        }

        UploadResult result;
        try {
            g0 responseBody = call.execute().b;
            if (responseBody!=null) {
                h_2 source = responseBody.c();
                String response;
                try {
                    v contentType = responseBody.b();
                    if (contentType != null) {
                        try {
                            String charsetName = contentType.c;
                            if (charsetName != null) {
                                charset = Charset.forName(charsetName);
                            }
                        } catch (IllegalArgumentException e) {
                            // unknown charset: keep the default
                        }
                    }
                    // The source is closed in the finally block even if decoding fails.
                    response = source.u(j.i0.c_2.b(source, charset));
                } finally {
                    j.i0.c_2.f(source);
                }
                result = new UploadResult(response, filePart.fileInfo.size);
            } else {
                result = new UploadResult("500",filePart.fileInfo.size);
            }
        } catch (IOException e) {
            Log.e(TAG,"",e);
            // Transport failures report size 0, while an empty body still reports the file size.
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

    public static class FileRequestBody extends d0 {
        public static final String TAG = "c$a";
        /**
         * A weak reference keeps the request body from holding the Context alive. If the Context
         * is collected, opening the stream fails and the error is only logged.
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
            this.listener = new EventBinding(this,eventData);
        }

        @Override
        public long a() {
            return fileInfo.size;
        }

        @Override
        public v b() {
            return v.b(mediaType);
        }

        @Override
        public void d(g_2 sink) throws IOException {
            long allReaded = 0;
            final long size = fileInfo.size;
            final int bufferSize = 48192;
            final byte[] buffer = new byte[bufferSize];

            InputStream is = null;
            try {
                ContentResolver cr = contextRef.get() != null ? contextRef.get().getContentResolver() : null;
                is = Objects.requireNonNull(cr).openInputStream(fileInfo.uri);
            } catch (Exception e) {
                Log.e(TAG, "Error getting input stream for upload", e);
            }
            try (InputStream input = is) {
                // Progress is reported before each chunk is written, so it shows the bytes sent
                // before that chunk. For a 100000-byte file with a 48192-byte buffer, the reported
                // values are 0, 48192 and 96384. Completion at 100% comes only from
                // markSuccessful.
                for (int readed; (readed = input.read(buffer)) != -1; allReaded += readed) {
                    // The listener must be an EventBinding, or this cast throws.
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
                // Only the ORIG type maps to FULL. Any other type, including null, is reported as
                // THUMBNAIL.
                unique.packagename.attachement.Progress.ofUpdate(this.sizeType != null && this.sizeType.equals(AttachmentDownloader.Type.ORIG) ? unique.packagename.attachement.Progress.AttachmentSizeType.FULL : unique.packagename.attachement.Progress.AttachmentSizeType.THUMBNAIL, eventData, allReaded, size).post();
            }
        }

        public static class FileInfo {
            public long size;
            public Uri uri;
        }
    }

    public interface UploadApi {
        @l_2
        @o_2("/attachment/")
        n.b_2<g0> upload(@q w.b_2 recipients, @q w.b_2 file);

        @l_2
        @o_2("/attachment/")
        n.b_2<g0> uploadWithThumbnail(@q w.b_2 recipients, @q w.b_2 file, @q w.b_2 thumbnail);

        @l_2
        @o_2("/emcd/attachment/")
        n.b_2<g0> uploadEmcd(@q w.b_2 recipients, @q w.b_2 file);

        @l_2
        @o_2("/emcd/attachment/")
        n.b_2<g0> uploadEmcdWithThumbnail(@q w.b_2 recipients, @q w.b_2 file, @q w.b_2 thumbnail);
    }

}
