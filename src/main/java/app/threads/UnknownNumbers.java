/*
 * Looks up user names through SearchPresenter and caches them in a private SharedPreferences file.
 * lookupName returns the cached name at once and starts a search. UnknownUserListener receives the
 * results and keeps the first user in lastUser. On the handler's thread it then reports the
 * formatted name through Callback and writes it to prefs.
 */
package app.threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.search.SearchListener;
import app.search.SearchPresenter;

import unique.packagename.features.search.FoundUser;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class UnknownNumbers {
    private static final String PREFERENCE_FILE = "unknown_numbers_preferences";

    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises this class,
     * and saveUser's work runs there.
     */
    public static Handler handler = new Handler();

    public interface Callback {
        void accept(String login, String name);
    }

    public SearchPresenter loader;
    public SharedPreferences prefs;
    public Callback listener;
    public FoundUser lastUser;

    public UnknownNumbers(Context context, Callback listener) {
        this.listener = listener;
        prefs = context.getSharedPreferences(PREFERENCE_FILE,
                Context.MODE_PRIVATE);
        SearchListener searchListener = new UnknownUserListener(this);

        loader = new SearchPresenter(searchListener);

    }

    /**
     * When isEmptyString reports the first name empty, the last name alone is returned. Otherwise
     * both are joined with a space: "Ann" and "Lee" give "Ann Lee", and a null last name gives
     * "Ann null".
     */
    public static String formatCaller(String firstName, String lastName) {
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(firstName)) {
            return lastName;
        }
        return firstName + " " + lastName;
    }

    // Returns the cached name and starts a fresh lookup for the user
    public String lookupName(String userName, String hashedNumber) {
        // Returns "" on a cache miss. The search result arrives later through UnknownUserListener,
        // so the returned value never reflects this call's own search.
        String name = prefs.getString(hashedNumber, "");
        loader.search(userName);
        return name;
    }

}
