/*
 * Keeps the calls of a call screen fragment in a map keyed by call id, along with the id of the
 * selected call. addCall, removeCall and selectCall change that state and then call the subclass's
 * updateUi. Helper methods fill the views: the caller name, the avatar, and a Chronometer that
 * shows either state text or the running time of the selected connected call. Avatars for calls
 * without a contact go through an AvatarLoader created in onCreate. onDestroy quits that loader's
 * worker handler, and showAvatar throws if called after that.
 */
package app.call.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.ISipCall;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.contacts.ui.AvatarLoader;
import app.contacts.ui.ContactsProvider;
import app.contacts.ui.LegacyContactsRepository;
import app.util3.BitmapCallback;
import unique.packagename.VippieApplication;

public abstract class BaseCallFragment extends Fragment implements CallUi {

	/**
	 * -1 is the starting value before any call is added; getSelectedCall returns null whenever no
	 * call is stored under this id.
	 */
	public int selectedCallId = -1;
	public Map<Integer, ISipCall> calls = new HashMap<Integer, ISipCall>();
	public ISipCall getSelectedCall() {
		return calls.get(selectedCallId);
	}

	/**
	 * Set to true once an incoming call of type 2 is added; nothing in this class sets it back to
	 * false.
	 */
	public boolean hasVideoCall;
	public Handler handler;

	public AvatarLoader avatarLoader;

	public BaseCallFragment() {
		super();
		handler = new Handler();
		hasVideoCall = false;
	}

	@Override
	public void addCall(ISipCall call) {
		// The first call added, or any outgoing call, becomes the selected one; other calls leave
		// the selection as it is.
		if (calls.isEmpty() || call.isOutgoing()) {
			selectedCallId = call.getId();
		}

		if (call.isIncomingCall() &&
				call.getType() == 2) {
			hasVideoCall = true;
		}

		// The call is stored after the selection check; adding a call with an id that is already
		// present replaces the earlier entry.
		calls.put(call.getId(), call);

		updateUi();
	}

	@Override
	public void removeCall(ISipCall call) {
		// selectedCallId is not reset here, so after the selected call is removed getSelectedCall
		// returns null until another call is selected or an outgoing call is added.
		calls.remove(call.getId());
		updateUi();
	}

	@Override
	public void selectCall(boolean active, int id, boolean hasVideo) {
		// Inactive selections and re-selecting the current call are ignored, so updateUi runs only
		// when the selection really changes; hasVideo is not used.
		if (!active || id == selectedCallId) {
			return;
		}

		selectedCallId = id;

		updateUi();
	}

	public abstract void updateUi();

	public final void setColoredText(TextView view, int id) {
		view.setText(id);
		view.setTextColor(getResources().getColor(R.color.vippie_dark_gray));
	}

	public void showAvatar(ISipCall call, ImageView avatar) {
		if (call.getContact() != null) {
			// A bitmap returned at once is shown right away, otherwise a placeholder is shown; a
			// bitmap delivered later through the callback is applied by AvatarRunnable on the UI
			// thread.
			Bitmap bm = ((LegacyContactsRepository) ContactsProvider.getInstance()).loadBitmap(call.getContact(), new BitmapCallback() {
				@Override
				public void onBitmapLoaded(Object key, Bitmap bitmap) {
					Contact contact = (Contact) key;
					// Nothing is posted once the fragment is detached or the activity is finishing.
					FragmentActivity current = getActivity();
					if (current != null && !current.isFinishing()) {
						current.runOnUiThread(new AvatarRunnable(avatar, bitmap));
					}
				}
			});
			if (bm != null) {
				avatar.setImageBitmap(bm);
			} else {
				avatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_round));
			}
		} else {
			String uri = call.getUri().getNumber();
			AvatarLoader loader = avatarLoader;
			FragmentActivity activity = getActivity();
			// Holding the loader's lock stops onDestroy from nulling its handler between the check
			// and the post, and makes replacing the retriever for a uri a single step.
			synchronized (loader) {
				if (loader.handler == null) {
					throw new IllegalStateException("Already destroyed");
				}
				AvatarLoader.AvatarRetriever previous = loader.retrievers.get(uri);
				if (previous != null) {
					// Invalidate the earlier task queued for the same uri
					synchronized (previous) {
						previous.enabled = false;
					}
				}
				// The new retriever is stored under the uri so that a later request for the same
				// uri can disable it, then posted to the loader's worker handler with this
				// fragment's handler and the target view.
				AvatarLoader.ImageViewAvatarRetriever task = loader.new ImageViewAvatarRetriever(uri, null, activity, handler, avatar);
				loader.retrievers.put(uri, task);
				loader.handler.post(task);
			}
		}
	}

	@Override
	public void updateCallState(ISipCall call, Chronometer callTime) {
		// The timer is stopped first because only the connected, selected case restarts it; every
		// other state shows fixed text.
		callTime.stop();

		boolean isSelected = call.getId() == selectedCallId;

		// A state value outside these cases leaves the text as it was, with the timer stopped.
		switch(call.getState()) {
			case 4:
				setColoredText(callTime, R.string.call_state_connecting);
				break;
			case 1:
				setColoredText(callTime, R.string.call_state_dialing);
				break;
			case 5:
				if (isSelected) {
					callTime.setTextColor(getResources().getColor(R.color.vippie_dark_gray));
					// getConnectTime is a wall-clock time in ms and is shifted onto the
					// elapsedRealtime scale the Chronometer uses. Example: wall clock 1,000,000
					// and elapsed 400,000 give timediff 600,000; a value of 990,000 gives base
					// 390,000, so the timer shows 10 s.
					long timediff = Calendar.getInstance().getTimeInMillis() - SystemClock.elapsedRealtime();
					callTime.setBase(call.getConnectTime() - timediff);
					callTime.start();
				} else {
					// A connected call that is not the selected one shows a prompt to switch to it
					// instead of a timer.
					setColoredText(callTime, R.string.switch_call);
				}
				break;
			case 6:
				// A positive reason is shown as a failure; a reason of zero or below is shown as a
				// normal disconnect.
				if (call.getReason() > 0) {
					setColoredText(callTime, R.string.call_state_failed);
				} else {
					setColoredText(callTime, R.string.call_state_disconnected);
				}
				break;
			case 2:
				setColoredText(callTime, R.string.call_state_incoming);
				break;
			case 3:
				if (call.isIncomingCall()) {
					setColoredText(callTime, R.string.call_state_incoming);
				} else {
					setColoredText(callTime, R.string.call_state_outgoing);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		avatarLoader = new AvatarLoader();
	}

	@Override
	public void onDestroy() {
		AvatarLoader loader = avatarLoader;
		synchronized (loader) {
			Handler workerHandler = loader.handler;
			if (workerHandler != null) {
				// Quitting the looper ends the worker thread, and clearing the handler makes later
				// showAvatar calls throw instead of posting to a stopped looper.
				workerHandler.getLooper().quit();
				loader.handler = null;
			}
		}
		super.onDestroy();
	}

	public void showCallerName(ISipCall call, TextView callerName, boolean isIncomingCall) {
		String uriname = "";

		// The contact name is used first. Without a contact, the uri number is used, or its
		// displayName if the number is empty. Numbers starting with "950msg" show the voicemail
		// title; any other number goes through resolveContactName.
		if (call.getContact() != null) {
			uriname = call.getContact().name;
		} else {
			String number = call.getUri().getNumber();
			if (TextUtils.isEmpty(number)) {
				number = call.getUri().displayName;
			}
			if (number.startsWith("950msg")) {
				uriname = getString(R.string.voicemail_notification_title);
			} else {
				uriname = VippieApplication.resolveContactName(number);
			}
		}

		callerName.setText(uriname);
	}

}
