/*
 * Declares only a nested Callback that receives a DialogCallbacks in onCreated.
 */
package app.dialog2;

public interface DialogCallbacks {

    public interface Callback {
        public void onCreated(DialogCallbacks dialog);
    }


}
