package app.attachment.upload;

import j.e0;
import j.i0.g.f_2;
import j.u;
import j.z;

import java.nio.charset.Charset;

import k.i_2;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;

import unique.packagename.VippieApplication;

/**
 Authentication and custom header injection interceptor.
 */
public final class AuthInterceptor implements u {

    /**
     Shared instance.
     */
    public static final AuthInterceptor INSTANCE = new AuthInterceptor();

    @Override
    public final e0 a(u.a chain) {
        String uploadUrl = AttachmentUploader.getAttachmentUrl();
        f_2 realChain = (f_2) chain;
        z original = realChain.f;

        z.a builder;

        // This fixed type assumes upload bodies are built with the xxBOUNDARYxx boundary.
        String contentType = "multipart/form-data; boundary=xxBOUNDARYxx";
        boolean baseForeground = VippieApplication.isAppForeground();
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();

        builder = new z.a(original);
        builder.b("content-type", contentType);
        builder.b("User-Agent", CommonUtils.getUserAgent());

        // Read on every request, so a changed account applies from the next upload.
        String user = settings.getUserName();
        String pass = settings.getPassword();
        Charset charset = j.i0.c_2.j_3;

        // A null user or password becomes the text "null" here. A colon in the user name can't be
        // told apart from the separator.
        String credentials = user + ":" + pass;
        if (credentials == null) {
            throw new IllegalArgumentException("s == null");
        }
        if (charset == null) {
            throw new IllegalArgumentException("charset == null");
        }
        // Basic authentication with the account credentials, base64 encoded
        builder.b("Authorization", "Basic " + new i_2(credentials.getBytes(charset)).a());

        // keep the original method and body
        builder.d(original.b, original.d_4);

        // Passes the rebuilt request on and forwards the chain's other fields unchanged.
        return realChain.b(builder.a(), realChain.b, realChain.c, realChain.d_4);
    }

}
