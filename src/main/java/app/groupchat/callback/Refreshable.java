/*
 * Declares a single no-argument refresh callback for implementers to supply.
 */
package app.groupchat.callback;

public interface Refreshable {
  void refresh();
}
