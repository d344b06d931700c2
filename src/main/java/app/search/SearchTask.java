package app.search;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import app.http.FastPostHttp;

import app.logging.AppLogger;

import unique.packagename.VippieApplication;
import unique.packagename.features.search.FoundUser;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;

/**
 * One thread per search. It posts the query as a single pair named by its type, then reports
 * results and queues avatar downloads.
 */
public class SearchTask extends Thread {
    public final String query;
    public final SearchPresenter presenter;
    public final String type;

    public SearchTask(SearchPresenter presenter, String type, String query) {
        this.presenter = presenter;
        this.type = type;
        this.query = query;
    }

    public void run() {

        ArrayList<NameValuePair> postData = new ArrayList<>(2);
        postData.add(new BasicNameValuePair(this.type, this.query));
        FastPostHttp post = new FastPostHttp();
        String str = null;
        try {
            str = post.execute(postData, null, VippieApplication.getAppState().buildUrl("/search.ashx"), null).body;
        } catch (Exception e) {
            AppLogger.log.debug("Error deactivating account ", e);
        }
        SearchPresenter searchTab = this.presenter;
        String str2 = this.type;
        // A null or empty body, including a failed request, is reported as an error and not as an
        // empty result.
        if (MessagingUtils.isEmptyString(str)) {
            searchTab.listener.onError();
        } else {
            ArrayList<FoundUser> usersFound = new ArrayList<>();
            // A malformed entry is skipped on its own. If the whole array fails to parse, an empty
            // list is still delivered below.
            try {
                JSONArray userJsons = new JSONArray(str);
                for (int i = 0; i < userJsons.length(); i++) {
                    try {
                        usersFound.add(new FoundUser(userJsons.getJSONObject(i)));
                    } catch (Exception e2) {
                        AppLogger.log.debug("UserSearch: error parsing found user as JsonObject", e2);
                    }
                }
            } catch (JSONException e3) {
                AppLogger.log.debug("UserSearch: error parsing response as JsonArray", e3);
            }
            // search never produces "un", so onVippieId is not reached from it.
            if ("q".equals(str2)) {
                searchTab.listener.onAllQueryUsersFound(usersFound);
            } else if ("em".equals(str2)) {
                searchTab.listener.onEmail(usersFound);
            } else if ("pn".equals(str2)) {
                searchTab.listener.onNumber(usersFound);
            } else if ("un".equals(str2)) {
                searchTab.listener.onVippieId(usersFound);
            }
            // Results are delivered before avatars are queued. Pending thumbnail downloads from an
            // earlier search are dropped first.
            if (usersFound.size() > 0) {
                searchTab.handler.removeMessages(1);
                Iterator it = usersFound.iterator();
                while (it.hasNext()) {
                    FoundUser user = (FoundUser) it.next();
                    if (user.fileExist && !TextUtils.isEmpty(user.login)) {
                        String avatarName = user.login;
                        Message msg = searchTab.handler.obtainMessage(1, avatarName);
                        searchTab.handler.sendMessage(msg);
                    }
                }
            }
            // With exactly one result, all queued downloads are dropped, including the thumbnail
            // just queued, and one full-size download is queued in their place. A download already
            // running is not stopped.
            if (usersFound.size() == 1) {
                FoundUser user2 = usersFound.get(0);
                searchTab.handler.removeMessages(3);
                searchTab.handler.removeMessages(1);
                if (user2.fileExist && !TextUtils.isEmpty(user2.login)) {
                    String avatarName2 = user2.login;
                    Message msg2 = searchTab.handler.obtainMessage(3, avatarName2);
                    searchTab.handler.sendMessage(msg2);
                }
            }
        }
        String logResult = "Response: \n" + str;
        AppLogger.log.debug(logResult);
    }
}
