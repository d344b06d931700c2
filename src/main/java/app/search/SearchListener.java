/*
 * Callbacks SearchTask uses to report results per query type, plus onError for an empty reply and
 * onUpdateView after avatar downloads.
 */
package app.search;

import java.util.ArrayList;

import unique.packagename.features.search.FoundUser;

public interface SearchListener {
    void onAllQueryUsersFound(ArrayList<FoundUser> foundUsers);

    void onEmail(ArrayList<FoundUser> foundUsers);

    void onError();

    void onNumber(ArrayList<FoundUser> foundUsers);

    void onUpdateView();

    void onVippieId(ArrayList<FoundUser> foundUsers);
}
