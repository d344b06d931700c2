/*
 * Requests account credentials for a provisioning code and stores them locally. The request is a
 * GET with no body, sent to a URL built from the URL-encoded code, with device and OS details as
 * headers. getActionResponse parses the JSON reply and writes the username, the password and an
 * optional server URL into the shared settings store and the current profile. It then returns the
 * credentials so the caller can create the account. A reply without the expected fields becomes an
 * AUTH_FAIL response.
 */
package app.registration.provisioning;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import app.util3.AppConfig;
import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;

import app.device.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class ProvisioningAction implements IHttpAction {

	public String provisioningCode = null;
	
	public ProvisioningAction(String provisioningCode){
		this.provisioningCode = provisioningCode;
	}
	
	@Override
	public HttpActionResponse getActionResponse(final String response, Map<String, String> headers) 
	{
		try {
			JSONObject root  = new JSONObject(response);
		
			JSONObject account  = root.getJSONObject("account");
			// optString gives an empty string when emcd is absent, so a missing server URL leaves
			// the stored one unchanged; getString instead throws, which sends a missing username
			// or password to the AUTH_FAIL branch.
			String emcd = account.optString("emcd");
			String username = account.getString("username");
			String password = account.getString("password");

			SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
			settings.setString("settings_key_user_name", username);
			settings.setString("settings_key_password", password);
			if (emcd.length() > 0) settings.setString("web_server_url", emcd);
			settings.saveSettings();
			
			SharedProfileEditor editor = (SharedProfileEditor) ProfileManager.getCurrentProfile().edit();
			editor.setLogin(username);
			editor.editor.commit();

			// Keeps the in-memory base URL in step with the web_server_url setting saved above.
			if (emcd.length() > 0) VippieApplication.getAppState().baseUrl = emcd;
			
			// Index 0 is the username and index 1 the password; ProvisioningFragment reads them in
			// that order.
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{username, password});
			
		} catch (JSONException e) {
			
			Log.e("ProvisioningAction","", e);
			return new HttpActionResponse(HttpActionResponse.Status.AUTH_FAIL,"Provisioning failed",e);
		}
	}

	@Override
	public Map<String, String> getHeaders(Context ctx) {
		Map<String,String> headers = new HashMap<String, String>();
		headers.put("Vs-Device-Uuid", CommonUtils.getFormattedDeviceId());
		headers.put("Vs-Device-Model", android.os.Build.MODEL);
		headers.put("Vs-Device-Name", android.os.Build.MANUFACTURER);
		headers.put("Vs-Os-Family", "Android");
		headers.put("Vs-Os-Version", android.os.Build.VERSION.RELEASE);
		headers.put("Vs-Os-Locale", "");

        AppConfig app = AppConfig.instance;
        
		return headers;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.GET;
	}

	@Override
	public HttpEntity getRequestBody() {
		return null;
	}

	@Override
	public String getUrl() 
	{
		// The code is URL-encoded before insertion; for example, code "abc123" gives "<server>/ps/get/p1/abc123.xml".
		String url = VippieApplication.getAppState().buildUrl(String.format("/ps/get/p1/%s.xml",Uri.encode(provisioningCode)));
		return url;
	}
}
