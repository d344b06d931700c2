/*
 * Uploads the full local phone book to the contacts endpoint as a JSON array inside a form POST.
 * getRequestBody packs the account login and password together with the JSON built by
 * buildContactsJson. getActionResponse classifies the reply text: anything longer than three
 * characters is passed on as the raw OK payload, and shorter text as a numeric failure code. The
 * contact list given at construction is the only state and is read each time the body is built.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringHelpers;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.sync.provider.PhoneBookContact;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class ContactUploadHttpAction implements IHttpAction {

	/**
	 * May be null or empty; buildContactsJson then sends an empty JSON array.
	 */
	public List<PhoneBookContact> contacts;

	public ContactUploadHttpAction(String clientIdentifier, List<PhoneBookContact> contacts) {
		this.contacts = contacts;
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		String authHeader = StringHelpers.newStringBuilder("Basic ")
				.append(Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP)).toString();
		headers.put("Authorization", authHeader);
		return headers;
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
		int responseCode = -1;
		// Unlike the delta action there is no "{}" case, so a short reply is always FAIL: "500"
		// gives code 500, and "{}" gives 999.
		if (response.length() > 3) {
			return new HttpActionResponse(HttpActionResponse.Status.OK, response);
		} else {
			try {
				responseCode = Integer.parseInt(response);
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, responseCode);
			} catch (NumberFormatException ignored) {
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
			}
		}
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
			list.add(new BasicNameValuePair("cl", buildContactsJson()));
			// sm=full asks for the full upload, and the contacts JSON travels in the cl field
			// where the delta request sends a client id.
			list.add(new BasicNameValuePair("sm", "full"));
			list.add(new BasicNameValuePair("rp", "http"));
			e = new UrlEncodedFormEntity(list, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			Log.e("ContactUploadHttpAction", "", e2);
		}

		return e;
	}

	/**
	 * Builds one object per contact with id, name, numbers and emails arrays. On a JSONException
	 * the partial result is dropped and an empty array is returned.
	 */
	public final String buildContactsJson() {
		if (contacts == null || contacts.isEmpty()) {
			return new JSONArray().toString();
		}

		try {
			JSONArray phonebook = new JSONArray();
			for (PhoneBookContact contact : contacts) {
				JSONObject personJsObj = new JSONObject();
				personJsObj.put("id", contact.contactId);
				personJsObj.put("name", contact.displayName);
				JSONArray phones = new JSONArray();
				JSONArray emails = new JSONArray();
				// Each key in phones is sent either as a number or as an email, never both,
				// depending on the checks below.
				for (Map.Entry<String, PhoneBookContact.PhoneIds> en : contact.phones.entrySet()) {
					PhoneBookContact.PhoneIds phIds = en.getValue();
					// A key counts as a number only if foreignId is not negative and the key is
					// all digits with 8 to 14 characters. For example, "48123456789" (11 digits)
					// goes to numbers, while "+48123456789" or "1234567" fall through to emails.
					if (phIds.foreignId > -1) {
						String number = en.getKey();
						if (number.matches("[0-9]+") && number.length() > 7 && number.length() < 15) {
							JSONObject jsonObj = new JSONObject();
							// At most 14 digits reach this point, so the value always fits in a
							// long.
							jsonObj.put("number", Long.parseLong(en.getKey()));
							// mark is 1 when the entry already has a row of ours and 0 when ourId
							// is -1; the email branch uses the same rule.
							if (phIds.ourId == -1) {
								jsonObj.put("mark", 0);
							} else {
								jsonObj.put("mark", 1);
							}
							jsonObj.put("os", "and");
							phones.put(jsonObj);
							// Skips the email branch so a qualifying number is not also added to
							// emails.
							continue;
						}
					}
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("email", en.getKey());
					if (phIds.ourId == -1) {
						jsonObj.put("mark", 0);
					} else {
						jsonObj.put("mark", 1);
					}
					jsonObj.put("os", "and");
					emails.put(jsonObj);
				}
				personJsObj.put("numbers", phones);
				personJsObj.put("emails", emails);
				phonebook.put(personJsObj);
			}
			return phonebook.toString();
		} catch (JSONException e) {
			Log.e("ContactUploadHttpAction", "", e);
		}
		return new JSONArray().toString();
	}
}
