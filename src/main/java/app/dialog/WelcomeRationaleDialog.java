/*
 * Shows the welcome rationale layout as a non-cancelable dialog that closes only through its
 * continue button. When it is dismissed, it tells the host activity, if that activity implements
 * DialogInterface.OnDismissListener.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cloudphone.xwebphone.R;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class WelcomeRationaleDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Back presses and outside taps cannot close it, so DismissDialogClickListener on
        // button_continue is the only exit.
        this.setCancelable(false);
        View v = inflater.inflate(R.layout.welcome_rationale_dialog, container, false);
        v.findViewById(R.id.button_continue).setOnClickListener(new DismissDialogClickListener(this));
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Hosts without the interface get no notice of the dismissal.
        if (activity instanceof DialogInterface.OnDismissListener){
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
