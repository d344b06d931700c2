/*
 * Saves the chat's save-incoming-media setting whenever the switch changes.
 */
package app.chat.policy;

import android.widget.CompoundButton;

import unique.packagename.features.policies.Policy;
import unique.packagename.widget.PolicyOptionsChatFragment;

public class ChatPolicyToggleListener implements CompoundButton.OnCheckedChangeListener {

	public final PolicyOptionsChatFragment fragment;

	public ChatPolicyToggleListener(PolicyOptionsChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A fresh policy is built from the fragment's current state, so only saveIncomingMedia
		// takes the new value and the rest is saved as the fragment shows it.
		Policy p = fragment.buildPolicy();
		p.saveIncomingMedia = isChecked;
		p.save();
	}

}
