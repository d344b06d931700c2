/*
 * Fetches contact changes from the contacts endpoint and turns the reply into a list of phone
 * deltas. A caller reads the URL, method, headers and form body from this object, sends the POST,
 * then passes the reply text to getActionResponse, which either parses it with parseDeltas or maps
 * it to a failure code. The client id given at construction is the only per-request state and goes
 * into the form body.
 */
package app.contacts.sync3;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account2.SettingsManagerImpl;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringHelpers;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.sync.provider.PhoneBookContact;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class ContactDeltaHttpAction implements IHttpAction {
	/**
	 * Sent as the cl form field; set once by the constructor and read by getRequestBody.
	 */
	public String clientId;

	public ContactDeltaHttpAction(String clientId) {
		this.clientId = clientId;
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		// Basic auth over a fixed credential string, Base64-encoded with NO_WRAP so the header
		// value carries no line break.
		String authHeader = StringHelpers.newStringBuilder("Basic ")
				.append(Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP)).toString();
		headers.put("Authorization", authHeader);
		return headers;
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
		// Replies longer than three characters are treated as JSON. Shorter ones are either the
		// empty object or a numeric error code, e.g. "401" becomes FAIL with code 401 and "abc"
		// becomes FAIL with 999.
		if (response.length() > 3) {
			List<PhoneBookContact.PhoneDelta> deltas = null;
			try {
				deltas = parseDeltas(response);
			} catch (org.json.JSONException e) {
				Log.e("ContactUploadHttpAction", "", e);
				// Malformed JSON is reported as FAIL with code 996, separate from the 999 used for
				// unparseable short replies.
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, 996);
			}
			HttpActionResponse okResponse = new HttpActionResponse(HttpActionResponse.Status.OK, deltas);
			return okResponse;
		} else {
			// "{}" means no changes: OK with an empty list rather than null, so callers can
			// iterate without a check.
			if (response.equals("{}")) {
				return new HttpActionResponse(HttpActionResponse.Status.OK,
						new ArrayList<PhoneBookContact.PhoneDelta>());

			} else {
				HttpActionResponse failResponse = null;
				try {
					int code = Integer.parseInt(response);
					failResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, code);
				} catch (NumberFormatException ex) {
					failResponse = new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
				}

				return failResponse;
			}
		}
	}

	/**
	 * Collects ADD deltas before DEL deltas, so the returned list keeps that order. A missing add
	 * or del key contributes nothing, and a reply that is not a JSON object throws JSONException.
	 */
	public final List<PhoneBookContact.PhoneDelta> parseDeltas(String response) throws JSONException {
		List<PhoneBookContact.PhoneDelta> deltas = new ArrayList<PhoneBookContact.PhoneDelta>();
		JSONObject object = new JSONObject(response);
		JSONObject addObj = object.optJSONObject("add");
		if (addObj != null) {
			deltas.addAll(PhoneBookContact.parsePhoneDeltas(PhoneBookContact.PhoneDelta.Type.ADD, addObj));
		}
		JSONObject delObj = new JSONObject(response).optJSONObject("del");
		if (delObj != null) {
			deltas.addAll(PhoneBookContact.parsePhoneDeltas(PhoneBookContact.PhoneDelta.Type.DEL, delObj));
		}
		return deltas;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getAppState().buildUrl("/contacts.ashx");
	}

	@Override
	public HttpEntity getRequestBody() {
		UrlEncodedFormEntity e = null;
		try {

			final SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
			List<NameValuePair> list = new ArrayList<NameValuePair>(4);
			list.add(new BasicNameValuePair("l", settingsManager.getUserName()));
			list.add(new BasicNameValuePair("p", settingsManager.getPassword()));
			list.add(new BasicNameValuePair("cl", clientId));
			// sm=check selects the delta request, whereas the full upload sends sm=full.
			list.add(new BasicNameValuePair("sm", "check"));
			e = new UrlEncodedFormEntity(list, "UTF-8");
		} catch (UnsupportedEncodingException e2) {

		}

		return e;
	}
}
