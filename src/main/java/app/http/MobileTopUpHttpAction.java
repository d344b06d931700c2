/*
 * Requests a mobile top-up by POSTing a JSON-RPC style call to the app state's base URL with Basic
 * credentials. The four constructor values go into the params object. The reply's boolean result
 * field decides between OK with the raw text and FAIL with code 999.
 */
package app.http;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import app.account2.SettingsManagerImpl;
import app.logging.AppLogger;
import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

/**
 * This action sends a mobile top-up request to the backend.
 */
public class MobileTopUpHttpAction implements IHttpAction {

	public final String number;
	public final String countryCode;
	public final String operatorId;
	public final String productId;
	/**
	 * Holds the last body built by getRequestBody, and stays unchanged if building fails.
	 */
	public StringEntity entity;

	public MobileTopUpHttpAction(String number, String countryCode, String operatorId, String productId) {
		this.number = number;
		this.countryCode = countryCode;
		this.operatorId = operatorId;
		this.productId = productId;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getAppState().baseUrl;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public HttpEntity getRequestBody() {
		try {
			// Builds {"id":1,"method":"MobileTopUp.Do","params":{number, countryCode, operatorId,
			// productId, recipientSmsText:""}}.
			JSONObject body = new JSONObject();
			JSONObject pm = new JSONObject();
			body.put("id", 1);
			body.put("method", "MobileTopUp.Do");
			pm.put("number", number);
			pm.put("countryCode", countryCode);
			pm.put("operatorId", operatorId);
			pm.put("productId", productId);
			pm.put("recipientSmsText", "");
			body.put("params", pm);
			entity = new StringEntity(body.toString());
			
		} catch (Exception e) {
			// A failure is only logged, and the method then returns whatever entity held before,
			// which is null on a first call.
			AppLogger.log.logException(e);
		}
		return entity;
	}

	@Override
	public HttpActionResponse getActionResponse(String res, Map<String, String> headers) {
		try {
			JSONObject jo = new JSONObject(res);
			// A missing result, or one that can't be read as a boolean, throws JSONException, and
			// the outer catch handles it.
			if (jo.getBoolean("result")) {
				return new HttpActionResponse(HttpActionResponse.Status.OK, res);
			} else {
				
				try {
					return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
				} catch (NumberFormatException nfe) {
					return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
				}
			}
		} catch (Exception e) {
			// Replies that are not JSON end here too, so every failure carries the same code 999.
			return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
		}
		
	
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
		String credentials = String.format("%s:%s", settingsManager.getUserName(), settingsManager.getPassword());
		String base64auth = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
		headers.put("Authorization", "Basic " + base64auth);
		return headers;
	}

}
