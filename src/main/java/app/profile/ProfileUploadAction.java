/*
 * Upload version of the profile action: it posts the current user's stored fields as a form to the
 * profile-data endpoint. It reuses the parent's Basic header and POST method. Credentials always
 * come from the settings, and empty fields are sent as the literal text "NULL", so those keys
 * still carry a value. The reply counts as success only when the body is exactly "200". Any other
 * body becomes the failure data that SharedProfileEditor.uploadProfile checks.
 */
package app.profile;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import app.account2.SettingsManagerImpl;
import app.util3.DateFormatter;

	public class ProfileUploadAction extends ProfileDownloadAction {
		public final static DateFormatter birthdayFormat = new DateFormatter("yyyy-MM-dd");
		final public Context context;
		public ProfileUploadAction(Context context) {
			// The parent's login and password fields stay null; this class builds its own body
			// from the settings instead.
			super(null, null);
			this.context = context;
		};

		@Override
		public StringEntity getRequestBody() {
			List<NameValuePair> nameValuePairs = new ArrayList<>(11);

			SettingsManagerImpl sm = SettingsManagerImpl.getInstance();

			String User = sm.getUserName();
			nameValuePairs.add(new BasicNameValuePair("l", User));
			String Password = sm.getPassword();
			nameValuePairs.add(new BasicNameValuePair("p", Password));
			UserProfile profile = ProfileManager.getCurrentProfile();
			String fn = replaceEmptyWithNull(profile.getFirstName());
			nameValuePairs.add(new BasicNameValuePair("fn", fn));
			String ln = replaceEmptyWithNull(profile.getLastName());
			nameValuePairs.add(new BasicNameValuePair("ln", ln));
			// The email is sent only while the DISABLE_EMAIL_UPLOAD flag reads true; otherwise the
			// em key is left out of the form.
			if (profile.isEmailUploadDisabled()) {
				String em = replaceEmptyWithNull(profile.getEmail());
				nameValuePairs.add(new BasicNameValuePair("em", em));
			}
			// The country is sent as stored, without the "NULL" substitution.
			String co = profile.getCountryIso();
			nameValuePairs.add(new BasicNameValuePair("co", co));
			String ci = replaceEmptyWithNull(profile.getCity());
			nameValuePairs.add(new BasicNameValuePair("ci", ci));
			String sex = replaceEmptyWithNull(profile.getSex());
			nameValuePairs.add(new BasicNameValuePair("sx", sex));
			// String.valueOf of an int is never empty, so tz always carries the number, 0
			// included.
			String tz = replaceEmptyWithNull(String.valueOf(profile.getTimeZone()));
			nameValuePairs.add(new BasicNameValuePair("tz", tz));
			// When the formatted birthday equals the default marker string, bd is sent as "NULL".
			// Otherwise the stored Date is formatted again with the yyyy-MM-dd birthdayFormat.
			if (!profile.getFormattedBirthday(context).equals("1900-01-01")) {//Check for DefaultBD
				String bd = birthdayFormat.format(profile.getBirthday());
				nameValuePairs.add(new BasicNameValuePair("bd", bd));
			} else nameValuePairs.add(new BasicNameValuePair("bd", "NULL"));
			String sp;
			// A shared phone sends "1"; an unshared one sends the text "false" produced from
			// Boolean.FALSE.
			if (profile.isPhoneShared()) {
				sp = String.valueOf(1);
			} else {
				sp = String.valueOf(Boolean.FALSE);
			}
			nameValuePairs.add(new BasicNameValuePair("sp", sp));

			try {
				return new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				Log.e("MyProfileUploadHttpAc", "Cannot create Entity", e);
				return null;
			}
		}

		public final String replaceEmptyWithNull(String string) {
            // MessagingUtils.isEmptyString decides what counts as empty; a matching value becomes
            // the four-letter text "NULL" rather than a missing field.
            return MyFirebaseMessagingService.MessagingUtils.isEmptyString(string) ? "NULL" : string;
		}

		@Override
		public HttpActionResponse getActionResponse(String body, Map<String, String> headers) {
			if ("200".equals(body)) {
				return new HttpActionResponse(HttpActionResponse.Status.OK, null);
			}
			return new HttpActionResponse(HttpActionResponse.Status.FAIL, body);
		}

		@Override
		public String getUrl() {
			return VippieApplication.getAppState().buildUrl("/pd.ashx");
		}
	}
