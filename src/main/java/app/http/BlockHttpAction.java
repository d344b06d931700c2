/*
 * Builds a POST to the contacts endpoint that lists, adds or removes one blocked user name. The
 * constructor picks the method name and an optional JSON-array parameter. getRequestBody sends
 * these as a form together with the login and password from settings, while getHeaders adds a
 * fixed Basic Authorization header. The reply text is classified as OK or as a numeric failure
 * code.
 */
package app.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import app.account2.SettingsManagerImpl;
import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class BlockHttpAction implements IHttpAction {

    /**
     * An empty or null userName selects getBlock and ignores isAdd; otherwise isAdd chooses
     * setBlock or delBlock, and the name is wrapped in a one-element JSON array, so "bob" becomes
     * ["bob"].
     */
    public BlockHttpAction(boolean isAdd,String userName) {
        if(TextUtils.isEmpty(userName)){
            method = "getBlock";
            params=null;
        } else if(isAdd){
            method = "setBlock";
            ArrayList<String> list =  new ArrayList<String>();
            list.add(userName);
            JSONArray jArray = new JSONArray(list);
            params = jArray.toString();
        } else {
            method = "delBlock";
            ArrayList<String> list =  new ArrayList<String>();
            list.add(userName);
            JSONArray jArray = new JSONArray(list);
            params = jArray.toString();

        }
    }

    @Override
    public String getUrl() {
        // The path is resolved to a full URL by the application state's buildUrl.
        return VippieApplication.getAppState().buildUrl("/contacts.ashx");
    }

    @Override
    public HttpEntity getRequestBody() {
        UrlEncodedFormEntity requestRes = null;
        try {
            String currentLogin;
            String currentPassword;
            SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
            currentLogin = settings.getUserName();
            currentPassword = settings.getPassword();

            // Capacity 4 matches the most fields ever sent; params is left out when null, which
            // the constructor does for getBlock.
            List<NameValuePair> parameters = new ArrayList<NameValuePair>(4);
            parameters.add(new BasicNameValuePair("l", currentLogin));
            parameters.add(new BasicNameValuePair("p", currentPassword));
            if(params!=null)parameters.add(new BasicNameValuePair("params", params));
            parameters.add(new BasicNameValuePair("method", method));
            requestRes = new UrlEncodedFormEntity(parameters);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "", e);
        }
        return requestRes;
    }

    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public HttpActionResponse getActionResponse(String s, Map<String, String> headers) {
    	HttpActionResponse response;
    	// Exactly "200" or any text longer than three characters counts as OK with the raw text as
    	// payload. Shorter text is parsed as a failure code: "401" gives FAIL 401, while
    	// non-numeric text such as "ok" or an empty string gives FAIL 999.
    	if (s.equals("200") || s.length() > 3) {
            response = new HttpActionResponse(HttpActionResponse.Status.OK, s);
        } else {
        	try {
        		response = new HttpActionResponse(HttpActionResponse.Status.FAIL, Integer.parseInt(s));
        	} catch (NumberFormatException e) {
        		response = new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
        	}
        	
        }
        
        return response;
    }

    public String method;
    public String params;
    private static final String TAG = "BlockHttpAction";

    
	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		StringBuilder authN = new StringBuilder("Basic ");
        String credentials = "API_USER:API_PASSWORD";
		
		String encoding = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
		authN.append(encoding);
		headers.put("Authorization", authN.toString());
		return headers;
	}
}
