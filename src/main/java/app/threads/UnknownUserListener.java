/*
 * Receives SearchPresenter results for UnknownNumbers. The email, id and number callbacks each
 * take the first found user, store it as lastUser and pass it to saveUser; the other callbacks do
 * nothing. saveUser defers its work to UnknownNumbers.handler, which notifies the Callback and
 * caches the formatted name under the user's login.
 */
package app.threads;

import android.content.SharedPreferences;

import java.util.ArrayList;

import app.search.SearchListener;
import unique.packagename.features.search.FoundUser;

public class UnknownUserListener implements SearchListener {

    public final UnknownNumbers store;

    public UnknownUserListener(UnknownNumbers store) {
        this.store = store;
    }

    @Override
    public void onUpdateView() {

    }

    @Override
    public void onEmail(ArrayList<FoundUser> foundUsers) {
        // An empty list changes nothing, so an earlier lastUser is kept.
        if (foundUsers.size() > 0) {
            store.lastUser = foundUsers.get(0);
            saveUser(store.lastUser);
        }
    }

    @Override
    public void onVippieId(ArrayList<FoundUser> foundUsers) {
        if (foundUsers.size() > 0) {
            store.lastUser = foundUsers.get(0);
            saveUser(store.lastUser);
        }
    }

    @Override
    public void onNumber(ArrayList<FoundUser> foundUsers) {
        if (foundUsers.size() > 0) {
            store.lastUser = foundUsers.get(0);
            saveUser(store.lastUser);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onAllQueryUsersFound(ArrayList<FoundUser> foundUsers) {

    }

    /**
     * The work is posted rather than run directly, so the Callback and the preference write happen
     * on the handler's thread, after this method returns.
     */
    public void saveUser(final FoundUser foundUser) {
        UnknownNumbers.handler.post(new Runnable() {
            @Override
            public void run() {
                if (foundUser != null) {
                    store.listener.accept(foundUser.login, UnknownNumbers.formatCaller(foundUser.firstName, foundUser.lastName));
                    // The cache key is the found user's login, so later reads by that same key see
                    // this name.
                    SharedPreferences.Editor editor = store.prefs.edit();
                    editor.putString(foundUser.login, UnknownNumbers.formatCaller(foundUser.firstName, foundUser.lastName));
                    editor.commit();
                }
            }
        });
    }
}
