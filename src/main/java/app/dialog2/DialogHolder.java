package app.dialog2;

import app.host.HostActivity;

/**
 * Lets listeners be built before the dialog exists; the dialog field is assigned later.
 */
public class DialogHolder {

    public HostActivity activity;
    public ActionDialog dialog;

    public DialogHolder(HostActivity activity) {
        this.activity = activity;
    }


}
