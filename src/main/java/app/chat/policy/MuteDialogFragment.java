/*
 * Asks how long to mute a chat and whether to still show notifications. Row taps and the checkbox
 * only record their state in selectedOption and checked. A button press or a cancel then passes a
 * DialogInterface button code to the listener, which reads that recorded state back from this
 * fragment.
 */
package app.chat.policy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cloudphone.xwebphone.R;

public class MuteDialogFragment extends DialogFragment {

    /**
     * Stays -1 until a row is tapped; after that it holds the tapped row's position.
     */
    public int selectedOption = -1;

    public MuteOptionListener listener;

    /**
     * Mirrors the checkbox and stays false until it is ticked.
     */
    public boolean checked = false;

    /**
     * Receives a DialogInterface button code, BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public interface MuteOptionListener {
        void onMuteOptionSelected(int i);
    }

    class OptionClickListener implements AdapterView.OnItemClickListener {
        OptionClickListener() {
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            MuteDialogFragment.this.selectedOption = position;
        }
    }

    class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener {
        NotificationCheckListener() {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            MuteDialogFragment.this.checked = isChecked;
        }
    }

    /**
     * A new dialog is built on each call, so the row and checkbox listeners are attached fresh
     * each time.
     */
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.mute_chat_label);
        // Both buttons forward the clicked button code unchanged, so the listener tells them apart
        // by that code alone.
        dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (MuteDialogFragment.this.listener != null) {
                    MuteDialogFragment.this.listener.onMuteOptionSelected(i);
                }
                // Dismissing also runs onDismiss, which drops the listener.
                MuteDialogFragment.this.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (MuteDialogFragment.this.listener != null) {
                    MuteDialogFragment.this.listener.onMuteOptionSelected(i);
                }
                MuteDialogFragment.this.dismiss();
            }
        });
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.mute_dialog, null);
        ListView listView = (ListView) inflate.findViewById(R.id.list_view);
        // Row positions follow the order of the mute_types string array, and the tapped position
        // becomes selectedOption.
        listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.mute_diaog_list_row, getActivity().getResources().getStringArray(R.array.mute_types)));
        listView.setOnItemClickListener(new OptionClickListener());
        ((CheckBox) inflate.findViewById(R.id.checkBox)).setOnCheckedChangeListener(new NotificationCheckListener());
        dialog.setView(inflate);
        return dialog.create();
    }

    /**
     * A cancel reaches the listener as the Cancel button. The listener is dropped on cancel,
     * dismiss and destroy, so no later callback reaches the handler.
     */
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (this.listener != null) {
            this.listener.onMuteOptionSelected(DialogInterface.BUTTON_NEGATIVE);
        }
        this.listener = null;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        this.listener = null;
    }

    public void onDestroy() {
        super.onDestroy();
        this.listener = null;
    }
}
