package app.search;

import java.util.ArrayList;

import unique.packagename.features.search.FoundUser;

/**
 * Callbacks run off the UI thread, so implementations must post any view work.
 */
public interface SearchListener {
    void onAllQueryUsersFound2(ArrayList<FoundUser> foundUsers);

    void onEmail2(ArrayList<FoundUser> foundUsers);

    void onError2();

    void onNumber2(ArrayList<FoundUser> foundUsers);

    void onUpdateView2();

    void onVippieId2(ArrayList<FoundUser> foundUsers);
}
