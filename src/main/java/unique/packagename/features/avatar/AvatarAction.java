/*
 * Builds a POST request to the avatar endpoint that carries the stored user name and password, the
 * chosen action and, when set, an avatar path, all as multipart text fields. Callers must assign
 * actionType before the body is built, since getRequestBody calls actionType.name().
 * getActionResponse wraps whatever body comes back in an OK response without parsing it.
 */
package unique.packagename.features.avatar;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import app.account2.SettingsManagerImpl;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class AvatarAction implements IHttpAction {
	
	public String avatarPath;
	public TYPE actionType;
	
	public AvatarAction(String path, Context context) {
		this.avatarPath = path;
	}

	@Override
	public String getUrl() {
		String url = VippieApplication.getAppState().buildUrl("/avatar.ashx");
		return url;
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public HttpEntity getRequestBody() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
		builder.addTextBody("l", settings.getUserName());
		builder.addTextBody("p", settings.getPassword());
		// The enum constant's name is sent unchanged, so TYPE.check sends "check".
		builder.addTextBody("a", actionType.name());
		if(this.avatarPath != null) {
			builder.addTextBody("av", this.avatarPath);
		}
		return builder.build();
	}

	@Override
	public HttpActionResponse getActionResponse(String body, Map<String, String> headers) {
		HttpActionResponse response = new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{body});
		return response;
	}

	@Override
	public Map<String, String> getHeaders(Context ctx) {
		HashMap<String, String> headers = new HashMap<String, String>();
		String auth = "and:" + "API_PASSWORD";
		// NO_WRAP keeps the Base64 text on one line, so the header value contains no line break.
		String basic = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
		headers.put("Authorization", "Basic " + basic);
		return headers;
	}

	public enum TYPE {
		add, del, get, check, 
	}

}
