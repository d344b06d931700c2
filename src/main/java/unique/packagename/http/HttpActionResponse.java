package unique.packagename.http;

import java.util.List;
import java.util.Map;

/**
 * Result of one {@link IHttpAction}, or of a whole run of them: the task that runs several
 * actions puts each action's result in {@link #responses}; such a run reports the first failed
 * result (else the first one) as its own.
 */
public class HttpActionResponse {

    public enum Status {
        OK, FAIL, AUTH_FAIL
    }

    public Status status;
    public Object data;
    public int statusCode;
    public String message;
    public Throwable exception;
    public Map<String, String> headers;
    public String[] contentRange;
    public List<HttpActionResponse> responses;

    public HttpActionResponse() {
    }

    public HttpActionResponse(Status status, Object data) {
        this.status = status;
        this.data = data;
    }

    public HttpActionResponse(Status status, int statusCode) {
        this.status = status;
        this.statusCode = statusCode;
    }

    public HttpActionResponse(Status status, String message, Throwable exception) {
        this.status = status;
        this.message = message;
        this.exception = exception;
    }

    public HttpActionResponse(Status status, Map<String, String> headers, String[] contentRange, Object data) {
        this.status = status;
        this.headers = headers;
        this.contentRange = contentRange;
        this.data = data;
    }

    private HttpActionResponse main() {
        if (status != null || responses == null || responses.isEmpty()) {
            return this;
        }
        for (HttpActionResponse r : responses) {
            if (r.getStatus() != Status.OK) {
                return r;
            }
        }
        return responses.get(0);
    }

    public Status getStatus() {
        HttpActionResponse m = main();
        return m == this ? status : m.getStatus();
    }

    public Object getData() {
        HttpActionResponse m = main();
        return m == this ? data : m.getData();
    }

    /** The data of an action whose result is a list of texts. */
    public String[] getValues() {
        return (String[]) getData();
    }

    public int getStatusCode() {
        HttpActionResponse m = main();
        return m == this ? statusCode : m.getStatusCode();
    }

    public Map<String, String> getHeaders() {
        HttpActionResponse m = main();
        return m == this ? headers : m.getHeaders();
    }

    public String[] getContentRange() {
        HttpActionResponse m = main();
        return m == this ? contentRange : m.getContentRange();
    }

    @Override
    public String toString() {
        HttpActionResponse m = main();
        return "HttpActionResponse{status=" + m.status + ", statusCode=" + m.statusCode
                + ", message=" + m.message + ", data=" + m.data + '}';
    }
}
