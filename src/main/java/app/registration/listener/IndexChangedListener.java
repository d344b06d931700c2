/*
 * Callback interface that reports a new integer index to its listener.
 */
package app.registration.listener;

public interface IndexChangedListener {
    void onIndexChanged(int index);
}
