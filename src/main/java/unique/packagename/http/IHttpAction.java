package unique.packagename.http;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * One request to the provider's HTTP API, run by app.http.HttpRequestAsyncTask: it gives the
 * url, method, headers and body, and turns the reply text into an {@link HttpActionResponse}.
 */
public interface IHttpAction {

    enum HttpMethod {
        GET, POST, PUT
    }

    String getUrl();

    HttpMethod getHttpMethod();

    Map<String, String> getHeaders(Context context);

    HttpEntity getRequestBody();

    /** Called only for a 200 reply, with its body and the headers the task passes on. */
    HttpActionResponse getActionResponse(String response, Map<String, String> headers);
}
