/*
 * Callback through which search text changes arrive as the current query string.
 */
package app.contacts.list;

public interface SearchQueryListener {
    void onQueryChanged(String q);
}
