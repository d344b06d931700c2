/*
 * Holds callbacks and calls onCreated on each one with the given activity. The copy-on-write set
 * ignores duplicates and lets callbacks change the set during dispatch.
 */
package app.base;

import app.dialog2.DialogCallbacks;

import java.util.concurrent.CopyOnWriteArraySet;

public class EventDispatcher {

    public CopyOnWriteArraySet<DialogCallbacks.Callback> listeners = new CopyOnWriteArraySet<>();

    public void dispatch(DialogCallbacks activity) {

        for (DialogCallbacks.Callback callback : listeners) {
            callback.onCreated(activity);
        }
    }
}
