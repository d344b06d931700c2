/*
 * Builds the dialog for choosing a username. It sets a title and hint that mention the app name,
 * inflates its layout, shows an alert subtitle, and attaches UsernameValidator so OK is enabled
 * only for accepted names. toggleProgressBar swaps the OK button and the progress bar, and
 * SaveNameClickListener calls it when a save starts.
 */
package app.profile.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;
import app.dialog2.ActionDialog;

public class SetUsernameDialog extends ActionDialog {

    public EditText input;
    public TextInputLayout inputLayout;
    public AppCompatActivity activity;
    public ProgressBar progressBar;
    public TextView      subtitle;

    public SetUsernameDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;

        // app_name is read from the org.webrtc resources and placed into the title format.
        String titleText = activity.getString(R.string.set_vippie_id_dialog_title, activity.getText(
            org.webrtc.R.string.app_name));

        // The title is set only when ActionDialog provides a titleView.
        if (titleView != null) {
            titleView.setText(titleText);
        }

        View view = inflateInto(R.layout.set_vippie_id_dialog);

        input = (EditText) view.findViewById(R.id.value_et);
        inputLayout = (TextInputLayout) view.findViewById(R.id.value_til);
        progressBar = (ProgressBar)view.findViewById(R.id.set_vippie_id_progress_bar);
        subtitle        = (TextView) view.findViewById(R.id.dialog_subtitle);
        // The subtitle alert is formatted with the app name.
        String decreaseText = String.format(activity.getString(
            R.string.profile_username_alert),
            activity.getString(org.webrtc.R.string.app_name));
        subtitle.setText(decreaseText);
        inputLayout.setHint(activity.getString(R.string.set_vippie_id_dialog_hint, activity.getText(
            org.webrtc.R.string.app_name)));

        this.input.addTextChangedListener(new UsernameValidator(this, activity));

        setActionsVisible(true);
    }


    public void toggleProgressBar(){
        // The OK button's visibility is the state: if OK is visible it becomes GONE and the
        // spinner is shown, otherwise the reverse. Two calls restore the original layout.
        boolean btnVisible = (okButton.getVisibility() == View.VISIBLE);
        okButton.setVisibility( btnVisible ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(btnVisible == true ? View.VISIBLE : View.GONE);
    }
}
