/*
 * Sends one search request on its own thread and turns the JSON reply into FoundUser objects. run
 * posts the type code and query as a single form field to the search endpoint. It then reports the
 * parsed list to the presenter's listener by type, or calls onError when isEmptyString accepts the
 * body. Afterwards it queues avatar downloads on the presenter's looper handler for users that
 * have a stored file and a login.
 */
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
        // The type code ("em", "pn" or "q") is the field name and the query its value, e.g.
        // pn=<formatted number>.
        postData.add(new BasicNameValuePair(this.type, this.query));
        FastPostHttp post = new FastPostHttp();
        // Stays null when the request throws, and is then passed to isEmptyString below.
        String responseBody = null;
        try {
            responseBody = post.execute(postData, null, VippieApplication.getAppState().buildUrl("/search.ashx"), null).body;
        } catch (Exception e) {
            AppLogger.log.debug("Error deactivating account ", e);
        }
        if (MessagingUtils.isEmptyString(responseBody)) {
            presenter.listener.onError();
        } else {
            ArrayList<FoundUser> usersFound = new ArrayList<>();
            try {
                JSONArray userJsons = new JSONArray(responseBody);
                // Each element is parsed on its own, so a bad entry is logged and skipped while
                // the rest are kept; a reply that isn't a JSON array leaves the list empty, and
                // that empty list is still reported.
                for (int i = 0; i < userJsons.length(); i++) {
                    try {
                        usersFound.add(new FoundUser(userJsons.getJSONObject(i)));
                    } catch (Exception e) {
                        AppLogger.log.debug("UserSearch: error parsing found user as JsonObject", e);
                    }
                }
            } catch (JSONException e) {
                AppLogger.log.debug("UserSearch: error parsing response as JsonArray", e);
            }
            // search never produces "un", so onVippieId is not reached from it.
            if ("q".equals(type)) {
                presenter.listener.onAllQueryUsersFound(usersFound);
            } else if ("em".equals(type)) {
                presenter.listener.onEmail(usersFound);
            } else if ("pn".equals(type)) {
                presenter.listener.onNumber(usersFound);
            } else if ("un".equals(type)) {
                presenter.listener.onVippieId(usersFound);
            }
            if (usersFound.size() > 0) {
                // Pending thumbnail downloads from an earlier search are dropped before one is
                // queued per user with a stored avatar file and a login.
                presenter.handler.removeMessages(1);
                Iterator it = usersFound.iterator();
                while (it.hasNext()) {
                    FoundUser user = (FoundUser) it.next();
                    if (user.fileExist && !TextUtils.isEmpty(user.login)) {
                        String avatarName = user.login;
                        Message msg = presenter.handler.obtainMessage(1, avatarName);
                        presenter.handler.sendMessage(msg);
                    }
                }
            }
            // With exactly one result, the thumbnail requests just queued and any pending
            // full-size request are removed and replaced by a single full-size download (code 3)
            // for that user.
            if (usersFound.size() == 1) {
                FoundUser onlyUser = usersFound.get(0);
                presenter.handler.removeMessages(3);
                presenter.handler.removeMessages(1);
                if (onlyUser.fileExist && !TextUtils.isEmpty(onlyUser.login)) {
                    String avatarName = onlyUser.login;
                    Message msg = presenter.handler.obtainMessage(3, avatarName);
                    presenter.handler.sendMessage(msg);
                }
            }
        }
        String logResult = "Response: \n" + responseBody;
        AppLogger.log.debug(logResult);
    }
}
