/*
 * Holds an activity and a dialog, set later, which PresenceSaveListener checks before dismissing.
 */
package app.dialog2;

import androidx.appcompat.app.AppCompatActivity;

public class DialogHolder {

    public AppCompatActivity activity;
    public ActionDialog dialog;

    public DialogHolder(AppCompatActivity activity) {
        this.activity = activity;
    }


}
