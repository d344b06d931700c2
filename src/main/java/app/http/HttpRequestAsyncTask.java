/*
 * Runs one or more IHttpAction requests on a background thread and hands a combined result to
 * onResult on the UI thread. doInBackground shares one client across all actions. For each action
 * it builds the request from the action's method, URL and body, merges in device and User-Agent
 * headers, and sets the settings credentials before executing. parseResponse then turns each reply
 * into an action response, which is appended to the responses list of a single container. An
 * optional progress dialog is shown in onPreExecute and dismissed in onPostExecute before onResult
 * runs.
 */
package app.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cloudphone.xwebphone.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

/**
 * Http task running the given {@link IHttpAction}s
 */
public class HttpRequestAsyncTask extends AsyncTask<IHttpAction, Void, HttpActionResponse> {
    public boolean showProgress = false;
    public final Context context;


    /**
     * Hook for subclasses, called from onPostExecute with the combined result; does nothing by
     * default.
     */
    public void onResult(HttpActionResponse result) {}
    /** Response headers passed on to the action together with the body */
    public static final List<String> LAST_MODIFIED_HEADERS = new ArrayList<String>();

    static{
        LAST_MODIFIED_HEADERS.add("Last-Modified");
        LAST_MODIFIED_HEADERS.add("X-Thread-Last-Modified");
        LAST_MODIFIED_HEADERS.add("X-Threads-Last-Modified");
        LAST_MODIFIED_HEADERS.add("Content-Range");
    };

    public HttpRequestAsyncTask(boolean showProgress, Context context) {
        this.showProgress = showProgress;
        this.context = context;
    }

    /**
     * showProgress stays false, so this task never shows a dialog.
     */
    public HttpRequestAsyncTask(Context context){
        this.context = context;
    }

    public HttpRequestBase createRequest(final IHttpAction action){
        HttpRequestBase request = null;
        // URLs pass through normalizeUrl first; anything thrown while building, such as a
        // malformed URL, is rethrown as IllegalStateException. Only GET, PUT and POST produce a
        // request, and any other method yields null.
        try{
            // PUT is sent as a PATCH request
            switch(action.getHttpMethod()){
                case GET: {
                    request = new  HttpGet(MyFirebaseMessagingService.MessagingUtils.normalizeUrl(action.getUrl()));
                    break;
                }
                // PatchHttpPost extends HttpPost, so the cast below holds and the body is attached
                // just as for POST.
                case PUT: {
                    request = new  PatchHttpPost(MyFirebaseMessagingService.MessagingUtils.normalizeUrl(action.getUrl()));
                    final HttpEntity entity = action.getRequestBody();
                    if (entity != null)
                        ((HttpPost) request).setEntity(entity);
                    break;
                }
                case POST: {
                    request = new  HttpPost(MyFirebaseMessagingService.MessagingUtils.normalizeUrl(action.getUrl()));

                    final HttpEntity entity = action.getRequestBody();
                    if (entity != null)
                        ((HttpPost) request).setEntity(entity);
                    break;
                }
                default:
                    request = null;
                    break;
            }
        }
        catch(Exception e){
            Log.w(TAG, "Cannot parse url", e);
            throw new IllegalStateException(e);
        }

        return request;
    }


    @Override
    public HttpActionResponse doInBackground(IHttpAction... actions) {
        // An empty action list fails at once, with an IllegalArgumentException attached, before
        // any client is created.
        if(actions.length==0){
            return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Missing actions to do",
                    new IllegalArgumentException("Missing actions to do"));
        }
        try{

            // One client, and so one connection manager, serves every action in the loop.
            DefaultHttpClient client = FastPostHttp.createClient();
            HttpActionResponse response = new HttpActionResponse();

            for(IHttpAction action : actions){
                HttpActionResponse actionResponse;
                // Built outside the inner try, so an exception here ends the whole run with the
                // outer "Unknown error" response rather than a per-action failure.
                final HttpRequestBase request = createRequest(action);

                try {
                    // The action's map may be null; device and User-Agent entries are put after
                    // the action's own, so they replace any action headers of the same names.
                    Map<String, String> headers = action.getHeaders(this.context);
                    if(headers==null)
                    {
                        headers = new HashMap<String, String>();
                    }
                    headers.put("X-VIPPIE-DEVICE-NAME", Build.MODEL);
                    headers.put("X-VIPPIE-DEVICE-ID", CommonUtils.getFormattedDeviceId());
                    headers.put("User-Agent", CommonUtils.getUserAgent());

                    for(Map.Entry<String, String> h : headers.entrySet()){
                        request.addHeader(h.getKey(), h.getValue());
                    }

                    final HttpResponse httpResponse;
                    // Credentials apply to any host and port, so the client can answer an
                    // authentication challenge with the user's settings credentials; they are set
                    // again before each action.
                    client.getCredentialsProvider().setCredentials(new AuthScope(null, AuthScope.ANY_PORT),
                            createCredentials());

                    httpResponse = client.execute(request);

                    actionResponse = parseResponse(request.getURI().toString(), action, httpResponse);
                }
                catch(IllegalStateException ise){
                    Log.w(TAG, "Problem with Http connection:"+request.getURI(), ise);
                    actionResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, 997);

                }
                catch(ClientProtocolException cpe){
                    Log.w(TAG, "Code: 998" + "Problem with Http connection:"+request.getURI(), cpe);
                    actionResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, 998);

                }
                catch(IOException ioe){
                    Log.w(TAG, "Code: 998"+" Problem with parsing IOStreams:"+request.getURI(), ioe);
                    actionResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, 998);
                }
                // The list is created on the first action and keeps one entry per action, in the
                // order given.
                if(response.responses==null)response.responses = new LinkedList<HttpActionResponse>();
                response.responses.add(actionResponse);
            }
            return response;
        }
        catch(Exception e){
            Log.e(TAG, "Http: Unknow error", e);
            return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Unknown error", e);
        }
    }

    /**
     * Reads the settings on every call, so each action uses the user name and password current at
     * that moment.
     */
    public UsernamePasswordCredentials createCredentials() {
        final String u, p;
        u = SettingsManagerImpl.getInstance().getUserName();
        p = SettingsManagerImpl.getInstance().getPassword();
        return new UsernamePasswordCredentials(u, p);
    }

    /**
     * Read http response stream and put it into response object
     */
    public HttpActionResponse parseResponse(final String url, IHttpAction action,
            final HttpResponse httpResponse) throws IOException {
        // Lines are joined without their line breaks, so a multi-line body arrives as a single
        // line; a null entity leaves the result empty.
        final int statusCode = httpResponse.getStatusLine().getStatusCode();
        final HttpEntity httpEntity = httpResponse.getEntity();
        String result = "";
        if(httpEntity != null)
        {
            InputStream is = httpEntity.getContent();
            final StringBuffer sb = new StringBuffer();
            final BufferedReader r = new BufferedReader(new InputStreamReader(is));
            String line;
            while((line=r.readLine())!=null){
                sb.append(line);
            }
            result = sb.toString();
        }
        
        final HashMap<String, String> headers = new HashMap<String, String>();
        // Collects the listed headers; when one occurs several times the last value wins, and
        // absent headers are left out of the map.
        for(String hMod : LAST_MODIFIED_HEADERS){
            final Header[] hs = httpResponse.getHeaders(hMod);
            for(Header h : hs){
                headers.put(hMod, h.getValue());
            }
        }
        
        String.format("Action Url:%s|Status:%s|Headers:%s|Response:%s", url, statusCode, headers, result);
        // Any non-200 status becomes FAIL carrying the status code (a 404 gives FAIL 404), and the
        // action's own parser is skipped; for 200, the action builds the result from the body and
        // headers.
        if(statusCode!=HttpStatus.SC_OK){
            return new HttpActionResponse(HttpActionResponse.Status.FAIL, statusCode);
        }
        return action.getActionResponse(result, headers);
    }

    protected static final String TAG = "HttpRequestAsyncTask";
    /**
     * Created in onPreExecute only when showProgress is true; otherwise it stays null.
     */
    public ProgressHolder progress = null;

    public static class ProgressHolder {
        public ProgressDialog dialog;
    }

    @Override
    public void onPostExecute(HttpActionResponse result) {
        // A failure to dismiss the dialog is only logged, so onResult is still reached.
        if (showProgress && (progress != null)) {
            if (progress.dialog != null) {
                try {
                    progress.dialog.dismiss();
                } catch (Exception e) {
                    Log.w(TAG,"Dismissing log progress dialog failed");
                }
            }
        }
        onResult(result);
    }

    @Override
    public void onPreExecute() {
        if(showProgress){
            // The dialog can be cancelled by the user, but no cancel listener is set, so
            // cancelling closes the dialog without stopping the task.
            if(progress==null){
                progress = new ProgressHolder();
                final Context c = context;
                if (progress.dialog == null) {
                    progress.dialog = new ProgressDialog(c);
                    progress.dialog.setMessage(c.getString(R.string.http_connecting));
                    progress.dialog.setCancelable(true);
                }
                progress.dialog.show();
            }
        }
    }

}
