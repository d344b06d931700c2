/*
 * Shows active calls in two panels: calls whose number starts with 88881 go to the primary panel,
 * and all others go to the secondary panel. onAttach stores the hosting activity as the callback
 * before onCreateView runs. onCreateView binds the panel views and wires the shared speaker and
 * mute listeners, which act through that callback. updateUi walks the call map, attaches per-call
 * listeners, and then picks panel visibility from which kinds of call are present.
 * onCallStateChanged refreshes a single call's state and timer.
 */
package app.call.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.ISipCall;

import java.util.Arrays;

public class CallBarFragment extends BaseCallFragment {
	public PrimaryPanel primaryPanel = new PrimaryPanel();
	public SecondaryPanel secondaryPanel = new SecondaryPanel();
	public ImageView mergeButton;
	/**
	 * Set in onAttach, so it is null until the fragment is attached; the speaker, mute and hang-up
	 * listeners all depend on it.
	 */
	public CallBarCallback callback;

	@Override
	public void updateVideoButtons(boolean videoOn, boolean isVideoCall) {

	}

	@Override
	public void onCallStateChanged(int id, int state) {
		// Calls are looked up by id, so a state change for an id not in the map is ignored.
		ISipCall call = calls.get(id);
		if (call != null) {
			call.setState(state);
			// Uses the same routing as updateUi, and only secondary-panel calls reach
			// updateControls because the buttons it changes belong to that panel.
			if(call.getUri().getNumber().startsWith("88881")){
				updateCallState(call, primaryPanel.timeView);
			}else{
				updateControls(call);
				updateCallState(call, secondaryPanel.secondaryTimeView);
			}
		}
	}

	@Override
	public void setSpeakerSelected(boolean selected) {
		// Both speaker buttons share one selected state so the two panels never disagree.
		primaryPanel.speakerButton.setSelected(selected);
		secondaryPanel.secondarySpeakerButton.setSelected(selected);
	}

	@Override
	public void updateUi() {
		// These flags record whether each panel has at least one call, and the visibility block
		// after the loop reads them.
		boolean wideCall=false,shortCall=false;
		Arrays.toString(calls.values().toArray());
		for (final ISipCall call : calls.values()) {
			// Numbers starting with 88881 are shown in the primary panel, all others in the secondary one
			if(call.getUri().getNumber().startsWith("88881")){
				wideCall=true;
				updateCallState(call, primaryPanel.timeView);
				// Each primary call replaces this listener, so with several such calls the end
				// button hangs up the last one visited.
				primaryPanel.endButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.hangUp(call.getId());
					}
				});
				// The selected call's panel takes no clicks, while the other panel swaps to it.
				if (call.getId() == selectedCallId) {
					primaryPanel.callPanel.setOnClickListener(null);
				} else {
					primaryPanel.callPanel.setOnClickListener(new SwapCallListener(this));
				}
			}else{
				shortCall=true;
				call.getId();
				showCallerName(call, secondaryPanel.uriView, false);
				showAvatar(call, secondaryPanel.avatarView);
				secondaryPanel.audioButton.setOnClickListener(new AudioToggleListener(this, call));
				secondaryPanel.videoButton.setOnClickListener(new VideoToggleListener(this, call));
				secondaryPanel.secondaryEndButton.setOnClickListener(new EndCallListener(this, call));
				updateControls(call);
				updateCallState(call, secondaryPanel.secondaryTimeView);
				// Each secondary call overwrites the same views, so the panel shows whichever such
				// call the loop visited last.
				if (call.getId() == selectedCallId) {
					secondaryPanel.container.setOnClickListener(null);
				} else {
					secondaryPanel.container.setOnClickListener(new SwapCallListener(this));
				}
			}
		}
		// For example, one 88881 call plus one other call shows both panels and hides the primary
		// speaker and mute buttons. In this case merge stays as updateControls left it.
		if(wideCall && shortCall){
			primaryPanel.callPanel.setVisibility(View.VISIBLE);
			primaryPanel.speakerButton.setVisibility(View.GONE);
			primaryPanel.muteButton.setVisibility(View.GONE);

			secondaryPanel.container.setVisibility(View.VISIBLE);
			secondaryPanel.controlPanel.setVisibility(View.VISIBLE);
		}else if(wideCall){
			primaryPanel.callPanel.setVisibility(View.VISIBLE);
			primaryPanel.speakerButton.setVisibility(View.VISIBLE);
			primaryPanel.muteButton.setVisibility(View.VISIBLE);


			secondaryPanel.container.setVisibility(View.GONE);
			secondaryPanel.controlPanel.setVisibility(View.GONE);
			mergeButton.setEnabled(false);
		}else{
			primaryPanel.callPanel.setVisibility(View.GONE);
			secondaryPanel.container.setVisibility(View.VISIBLE);
			secondaryPanel.controlPanel.setVisibility(View.VISIBLE);
			mergeButton.setEnabled(false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity does not implement CallBarCallback.
		this.callback = (CallBarCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.call_bar_fragment, container, false);

		primaryPanel.callPanel = view.findViewById(R.id.call_panel);
		primaryPanel.muteButton = (ImageView) view.findViewById(R.id.call_mute_btn);
		primaryPanel.speakerButton = (ImageView) view.findViewById(R.id.call_speaker_btn);
		primaryPanel.speakerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.toggleSpeaker();
			}
		});
		primaryPanel.endButton = (ImageView) view.findViewById(R.id.call_end_btn);
		primaryPanel.timeView = (Chronometer) view.findViewById(R.id.call_time);
		// The timer starts blank until updateCallState fills it in for a primary call.
		primaryPanel.timeView.setText("");

		secondaryPanel.container = view.findViewById(R.id.call_second_container);
		secondaryPanel.controlPanel = view.findViewById(R.id.control_panel);
		secondaryPanel.uriView = (TextView) view.findViewById(R.id.call_second_uri);
		secondaryPanel.audioButton = (ImageView) view.findViewById(R.id.call_second_audio_btn);
		secondaryPanel.videoButton = (ImageView) view.findViewById(R.id.call_second_video_btn);
		secondaryPanel.avatarView = (ImageView) view.findViewById(R.id.call_second_avatar);
		secondaryPanel.secondaryMuteButton = (ImageView) view.findViewById(R.id.mute_btn);
		secondaryPanel.secondarySpeakerButton = (ImageView) view.findViewById(R.id.speaker_btn);
		secondaryPanel.secondaryEndButton = (ImageView) view.findViewById(R.id.call_second_end_btn);
		secondaryPanel.secondaryTimeView = (Chronometer) view.findViewById(R.id.call_second_time);

		mergeButton = (ImageView) view.findViewById(R.id.merge_btn);
		// Starts disabled; only updateControls enables it, once a secondary call is no longer an
		// early incoming call.
		mergeButton.setEnabled(false);
		mergeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {//TODO:点击合并按钮
				if(calls.values().size()>1){
					for(ISipCall call:calls.values()){
						call.getUri().getNumber().startsWith("88881");
					}
				}
			}
		});
		final OnClickListener speakerListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.toggleSpeaker();
			}
		};
		primaryPanel.speakerButton.setOnClickListener(speakerListener);
		secondaryPanel.secondarySpeakerButton.setOnClickListener(speakerListener);
		// The initial selection mirrors the callback's current speaker state, so a recreated view
		// matches the audio route.
		if (callback.isSpeakerOn()) {
			primaryPanel.speakerButton.setSelected(true);
			secondaryPanel.secondarySpeakerButton.setSelected(true);
		} else {
			primaryPanel.speakerButton.setSelected(false);
			secondaryPanel.secondarySpeakerButton.setSelected(false);
		}

		OnClickListener muteListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new value comes from the callback rather than from the button's selected
				// flag, so both mute buttons follow the real microphone state.
				boolean isMuted = !callback.isMuted();
				callback.setMicrophoneMute(isMuted);
				primaryPanel.muteButton.setSelected(isMuted);
				secondaryPanel.secondaryMuteButton.setSelected(isMuted);
			}
		};
		primaryPanel.muteButton.setOnClickListener(muteListener);
		secondaryPanel.secondaryMuteButton.setOnClickListener(muteListener);

		// A call passed in the arguments under "call" is added as soon as the view exists, so the
		// first call can be shown without a later state change.
		Bundle state = getArguments();
		if (state != null) {
			ISipCall call = (ISipCall) state.getParcelable("call");
			if (call != null) {
				addCall(call);
			}
		}

		return view;
	}

	/**
	 * This only affects the secondary panel. The video button needs isCallVideo() on top of the audio
	 * condition, and the merge button is only ever enabled here.
	 */
	public final void updateControls(ISipCall call) {
		// While an incoming call is still early, the audio button shows, and the video button
		// shows only for a video call. Otherwise both are hidden.
		if (call.isIncomingCall() && call.isEarly()) {
			secondaryPanel.audioButton.setVisibility(View.VISIBLE);
			if (call.isCallVideo()) {
				secondaryPanel.videoButton.setVisibility(View.VISIBLE);
			} else {
				secondaryPanel.videoButton.setVisibility(View.GONE);
			}
		} else {
			secondaryPanel.audioButton.setVisibility(View.GONE);
			secondaryPanel.videoButton.setVisibility(View.GONE);
			mergeButton.setEnabled(true);
		}
	}

	/**
	 * Holds the views bound in onCreateView; its fields stay null until then.
	 */
	public class PrimaryPanel {
		public View callPanel;
		public ImageView muteButton;
		public ImageView speakerButton;
		public ImageView endButton;
		public Chronometer timeView;
	}

	/**
	 * Views for the non-88881 call, bound in onCreateView and rebound to a call in updateUi.
	 */
	public class SecondaryPanel {
		public View container;
		public View controlPanel;
		public TextView uriView;
		public ImageView audioButton;
		public ImageView videoButton;
		public ImageView avatarView;
		public ImageView secondaryMuteButton;
		public ImageView secondarySpeakerButton;
		public ImageView secondaryEndButton;
		public Chronometer secondaryTimeView;
	}
}
