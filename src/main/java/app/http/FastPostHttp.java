/*
 * Sends one synchronous HTTP request and returns its text body, its Date and Expires headers and
 * its status code. execute builds the request through the overridable createRequest and adds
 * User-Agent, device headers, the Authorization header from setAuthHeader and any caller headers.
 * It then attaches either form pairs or a prebuilt entity and runs the request on a fresh client,
 * which is shut down afterwards. Subclasses change the verb or the credentials by overriding
 * createRequest and setAuthHeader. setAuthHeader reads the shared request field, so it only works
 * after createRequest has set it. Failures are logged and reported as empty strings and status 0
 * rather than thrown.
 */
package app.http;

import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import app.device.CommonUtils;
import app.util.StringHelpers;
import app.logging.AppLogger;

public class FastPostHttp {

    /**
     * Holds the request of the current execute call and is shared with setAuthHeader, so two
     * execute calls running at once on one instance would overwrite each other's request.
     */
    public HttpRequestBase request = null;

    /**
     * Returns only the body, which is empty when the status is not 200 or the request failed.
     */
    public String post(List<NameValuePair> nameValuePairs, String url) {
        return execute(nameValuePairs, null, url, null).body;
    }

    /**
     * Result of execute; any part that was not obtained keeps its default of an empty string or
     * status 0.
     */
    public static class FullResponse {
        public final String body;
        public final String date;
        public final String expires;
        public final int statusCode;
        public FullResponse(String body, String date, String expires, int statusCode) {
            this.body = body;
            this.date = date;
            this.expires = expires;
            this.statusCode = statusCode;
        }

        @Override
        public String toString() {
            final StringBuilder sb = StringHelpers.newStringBuilder("FullResponse{response='");
            sb.append(body).append('\'').append(", date='");
            sb.append(date).append('\'').append(", expires='");
            sb.append(expires).append('\'').append(", httpResponse=");
            return sb.append(statusCode).append('}').toString();
        }
    }

    public FullResponse execute(List<NameValuePair> nameValuePairs, StringEntity entity, String url, List<HeaderPair> headers) {
        String response = "";
        String date = "";
        String expires = "";
        int statusCode = 0;
        // If createRequest throws, request becomes null and the whole network step is skipped, so
        // the result carries status 0.
        try {
            request = createRequest(url);
        } catch (Exception e) {
            request = null;
            AppLogger.log.logException(e);
        }
        DefaultHttpClient httpClient = createClient();

        if (request != null) {

            String ua = CommonUtils.getUserAgent();
            request.setHeader("User-Agent", ua);
            request.addHeader("X-VIPPIE-DEVICE-NAME", Build.MODEL);
            request.addHeader("X-VIPPIE-DEVICE-ID", CommonUtils.getFormattedDeviceId());
            // Runs after the standard headers; it uses setHeader, while caller headers below use
            // addHeader, so a caller's Authorization would be sent in addition to this one.
            setAuthHeader();
            if (headers != null) {
                for (HeaderPair header : headers) {
                    if (header != null) {
                        request.addHeader(header.name, header.value);
                    }
                }
            }
            // Form pairs take precedence: when both nameValuePairs and entity are given, entity is
            // ignored. Either body is attached only to requests that carry an entity, such as
            // POST.
            String charset = "UTF-8";
            if (nameValuePairs != null) {
                if (request instanceof HttpEntityEnclosingRequestBase) {
                    try {
                        ((HttpEntityEnclosingRequestBase) request).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (entity != null) {
                if (request instanceof HttpEntityEnclosingRequestBase) {
                    ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
                }
            }
            try {
                final HttpResponse resp = httpClient.execute(request);
                final StringBuilder sb = new StringBuilder();
                // Date and Expires are read before the status check, so they are filled in even on
                // a non-200 reply.
                date = readHeader("Date", sb, resp);
                expires = readHeader("Expires", sb, resp);
                statusCode = resp.getStatusLine().getStatusCode();

                // The body is decoded only for status 200, using the value of a "charset" response
                // header when present and UTF-8 otherwise.
                if (statusCode == 200) {
                    final HttpEntity responseEntity = resp.getEntity();
                    final Header header = resp.getFirstHeader("charset");
                    if (header != null) {
                        charset = header.getValue();
                    }

                    if (responseEntity != null) {
                        response = EntityUtils.toString(responseEntity, charset);
                    }
                } else {
                    AppLogger.log.info("WA Http error:" + statusCode);
                }
            } catch (HttpResponseException e) {
                AppLogger.log.error("FastPostHttp HttpResponseException ", e);
            } catch (ClientProtocolException e) {
                AppLogger.log.error("FastPostHttp ClientProtocolException ", e);
            } catch (IOException e) {
                AppLogger.log.error("FastPostHttp IOException ", e);
            } finally {
                // Each call builds its own client, so shutting down its connection manager here
                // releases the connection whatever the outcome.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return new FullResponse(response, date, expires, statusCode);
    }

    public HttpRequestBase createRequest(String url) {
        return new HttpPost(url);
    }

    /**
     * Builds an HTTP/1.1 client with a UTF-8 content charset, 30-second connect and read timeouts,
     * and http on port 80 and https on port 443 behind a thread-safe connection manager. If any
     * step throws, a default client is returned instead. HttpRequestAsyncTask also uses this
     * factory.
     */
    public static DefaultHttpClient createClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            BasicHttpParams requestParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(requestParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(requestParams, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(requestParams, 30000);
            HttpConnectionParams.setSoTimeout(requestParams, 30000);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(requestParams, registry);
            return new DefaultHttpClient(ccm, requestParams);

        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Returns the first matching header's value and appends its full header line to sb, or returns
     * an empty string and leaves sb untouched when the header is absent.
     */
    public String readHeader(String headerKey, StringBuilder sb, HttpResponse resp) {
        final Header header = resp.getFirstHeader(headerKey);
        String res;
        if (header != null) {
            sb.append(header.toString());
            sb.append("\n");
            res = header.getValue();
        } else {
            res = "";
        }
        return res;
    }

    /**
     * Default credentials are a fixed Basic pair, which AuthFastPostHttp replaces with the user's
     * own; request must already be set, otherwise this throws a NullPointerException.
     */
    public void setAuthHeader() {
        final String authenticationStr = StringHelpers.newStringBuilder("Basic ").
                append(Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP)).
                toString();
        this.request.setHeader("Authorization", authenticationStr);
    }
}
