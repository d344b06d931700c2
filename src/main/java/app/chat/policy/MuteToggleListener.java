/*
 * Turns chat muting on through a dialog and off directly. Checking the switch shows the mute
 * dialog with a handler that reads the dialog's choices. Unchecking resets the mute, saves the
 * policy and refreshes the fragment.
 */
package app.chat.policy;

import android.widget.CompoundButton;

import unique.packagename.widget.PolicyOptionsChatFragment;

public class MuteToggleListener implements CompoundButton.OnCheckedChangeListener {

	public final PolicyOptionsChatFragment fragment;

	public MuteToggleListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			MuteDialogFragment dialog = new MuteDialogFragment();
			dialog.listener = new MuteOptionHandler(fragment, dialog);
			dialog.show(fragment.getChildFragmentManager(), "MUTE_DIALOG_TAG");
		} else {
			fragment.policy.resetMute();
			fragment.policy.save();
			fragment.updateMuteState();
		}
	}

}
