/*
 * Fetches a binary response body for an action, reusing the parent task's request loop but
 * replacing its text parsing. A 200 reply is read in full into a byte array and wrapped in an OK
 * response. A 404 gives OK with no data, and any other status gives FAIL with no data. Unlike the
 * parent, this parser never calls the action's own getActionResponse.
 */
package app.http;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

/**
 * Http task running the given {@link IHttpAction}s and obtaining binary responses
 */
public class BinaryHttpRequestAsyncTask extends HttpRequestAsyncTask {
    public BinaryHttpRequestAsyncTask(Context context) {
        super(context);
    }

    /**
     * Read http response stream and put in into byte array.
     */
    @Override
    public HttpActionResponse parseResponse(String url, IHttpAction action,
            HttpResponse httpResponse) throws IOException {
        final int statusCode = httpResponse.getStatusLine().getStatusCode();
        final HttpEntity httpEntity = httpResponse.getEntity();

        String.format("Action Url:%s|Status:%s|ResponseStreamLength:%s", url, statusCode, httpEntity.getContentLength());

        // A 404 is reported as OK with a null payload, so callers must treat a null payload under
        // OK as absent data; every other non-200 status is FAIL.
        if (statusCode != HttpStatus.SC_OK) {
            switch (statusCode) {
            case HttpStatus.SC_NOT_FOUND:
                return new HttpActionResponse(HttpActionResponse.Status.OK, null);
            default:
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, null);
            }
        }
        
        InputStream is = httpEntity.getContent();

        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int count;
        byte[] buf = new byte[1024];

        // Copies the stream in 1024-byte chunks until read returns -1; the finally block closes
        // the buffered stream, and with it the entity stream, even if a read throws.
        try {
            while ((count = bis.read(buf)) != -1) {
                bos.write(buf, 0, count);
            }

            bos.flush();
            bos.close();
        } finally {
            bis.close();
        }

        byte[] photoBytes = bos.toByteArray();

        return new HttpActionResponse(HttpActionResponse.Status.OK, photoBytes);
    }
}
