/*
 * Declares one listener method, onContactsChanged, taking no arguments and returning nothing.
 */
package app.core;

public interface Callback {
    public void onContactsChanged();
}
