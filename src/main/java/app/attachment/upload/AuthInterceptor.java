package app.attachment.upload;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;


/**
 Authentication and custom header injection interceptor.
 */
public final class AuthInterceptor implements Interceptor {

    /**
     Shared instance.
     */
    public static final AuthInterceptor INSTANCE = new AuthInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        String uploadUrl = AttachmentUploader.attachmentUrl;
        Request original = chain.request();

        Request.Builder builder;

        // This fixed type assumes upload bodies are built with the xxBOUNDARYxx boundary.
        String contentType = "multipart/form-data; boundary=xxBOUNDARYxx";
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();

        builder = original.newBuilder();
        builder.header("content-type", contentType);
        builder.header("User-Agent", CommonUtils.getUserAgent());

        // Read on every request, so a changed account applies from the next upload.
        String user = settings.getUserName();
        String pass = settings.getPassword();

        // A null user or password becomes the text "null" here. A colon in the user name can't be
        // told apart from the separator.
        // Basic authentication with the account credentials, base64 encoded
        builder.header("Authorization", Credentials.basic(user, pass));

        // keep the original method and body
        builder.method(original.method(), original.body());

        // Passes the rebuilt request on.
        return chain.proceed(builder.build());
    }

}
