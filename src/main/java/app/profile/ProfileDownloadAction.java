/*
 * Describes an HTTP POST that fetches a user profile by implementing IHttpAction's hooks. It
 * builds a form body of login, password and an optional client login, adds a Basic Authorization
 * header and gives the profile endpoint URL. It then maps the reply body to an OK or FAIL
 * response. On OK, the raw body is the response's only value, which ProfileManager's fetch task
 * parses as JSON.
 */
package app.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import app.account2.SettingsManagerImpl;

	public class ProfileDownloadAction implements IHttpAction {
		public final String login;
		public final String password;
		public String clientLogin;

		public ProfileDownloadAction(String login, String password) {
			this.login = login;
			this.password = password;
		}
		/**
		 * Reads the credentials from the stored settings when the action is constructed, so later
		 * changes to those settings are not seen by this action.
		 */
		public ProfileDownloadAction(String clientLogin) {
			SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
			this.login = sm.getUserName();
			this.password = sm.getPassword();
			this.clientLogin = clientLogin;
		}

		@Override
		public StringEntity getRequestBody() {
			List<NameValuePair> nameValuePairs = new ArrayList<>(2);
			// When no login was given, as with the upload subclass that passes null, the stored
			// settings are read at body-building time instead.
			if (TextUtils.isEmpty(login)) {
				SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
				nameValuePairs.add(new BasicNameValuePair("l", sm.getUserName()));
				nameValuePairs.add(new BasicNameValuePair("p", sm.getPassword()));
			} else {
				nameValuePairs.add(new BasicNameValuePair("l", login));
				nameValuePairs.add(new BasicNameValuePair("p", password));
			}
			// The cl field is sent only when a client login was given; the two-argument
			// constructor leaves clientLogin null, so cl is omitted.
			if (!TextUtils.isEmpty(clientLogin)){
				nameValuePairs.add(new BasicNameValuePair("cl", clientLogin));
			}

			try {
				return new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				Log.e("MyProfileDownloadAction", "Cannot create Entity", e);
				return null;
			}
		}
		@Override
		public HttpActionResponse getActionResponse(String body, Map<String, String> headers) {
			// A reply of three characters or fewer counts as a failed fetch, for example an empty
			// body or "404". Longer bodies are passed on unparsed as OK.
			if (body.length() <= 3) {
				return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Get user profile failed.");
			}
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{body});
		}
		@Override
		public Map<String, String> getHeaders(Context context) {
			Map<String, String> headers = new HashMap<>();
			StringBuilder sb = new StringBuilder("Basic ");
			// The credential string is Base64-encoded with NO_WRAP, so no line break ends up
			// inside the header value.
			sb.append(Base64.encodeToString(
					"BASIC_AUTH_USER:BASIC_AUTH_PASSWORD".getBytes(),
					Base64.NO_WRAP));
			headers.put("Authorization", sb.toString());
			return headers;
		}
		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.POST;
		}
		@Override
		public String getUrl() {
			return VippieApplication.getAppState().buildUrl("/profile.ashx");
		}
	}
