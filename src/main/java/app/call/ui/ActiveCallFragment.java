/*
 * Drives the in-call screen: a main area for the selected call and one panel for another call.
 * onAttach stores the activity as host, which receives call actions such as accept, hang up, DTMF,
 * swap and speaker. onCreateView binds the layout views into the holder objects. updateUi re-wires
 * click listeners to the selected call, posts the ongoing-call notification, and runs the update
 * helpers that set enabled and visible states from ISipCall flags. onCallStateChanged reruns the
 * same helpers for one call. The calls map and selectedCallId come from the base class and are
 * read by most methods here.
 */
package app.call.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import java.util.Arrays;
import java.util.Iterator;

import org.webrtc.RendererCommon;

import app.contacts.ui.ContactsProvider;
import app.contacts.ui.LegacyContactsRepository;
import app.rates.RateService;
import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.dialer.widget.Dialpad;
import androidx.core.app.NotificationCompat;

public class ActiveCallFragment extends BaseCallFragment {
    /**
     * Views for the selected call; onCreateView binds only panel, avatar, uriText and timer, so
     * the button fields of this holder stay null.
     */
    public CallInfoViews activeCallViews = new CallInfoViews();
    /**
     * Views for the other call when more than one call exists; onCreateView binds every field of
     * this holder.
     */
    public CallInfoViews secondCallViews = new CallInfoViews();
    /**
     * The holders exist from construction, but their fields stay null until onCreateView runs, so
     * no update method may run before the view is created.
     */
    public MainButtonViews mainButtons = new MainButtonViews();
    public OperationViews operationButtons = new OperationViews();
    public BottomPanelViews bottomButtons = new BottomPanelViews();
    /**
     * Bound in onCreateView to accept digits only, with dialpadListener turning each new digit
     * into DTMF.
     */
    public Dialpad dialpad;
    public InCallDialpadListener dialpadListener = new InCallDialpadListener();
    /**
     * Set in onAttach from the activity. onCreateView passes it to the resolution slider listener,
     * so onAttach must have run first, which the fragment lifecycle ensures.
     */
    public CallBarCallback host;
    /**
     * Read once in onCreateView: when true, the progress bar replaces the accept and end buttons
     * as the view is created.
     */
    public boolean pendingUiReset;
    public RendererCommon.ScalingType videoScalingType;

    /**
     * Shows the in-call dialpad if it is hidden, and hides it otherwise.
     */
    public static void toggleDialpad(ActiveCallFragment fragment, boolean animate) {
    	// When hiding, vibration and key sounds are switched off before the pad goes GONE, and the
    	// exit animation starts just before the visibility change.
    	if (fragment.isDialpadVisible()) {
    		if (fragment.isDialpadVisible()) {
    			fragment.dialpad.setVibration(false);
    			fragment.dialpad.setSounds(false);
    			if (animate) {
    				Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.dialpad_animation);
    				fragment.dialpad.startAnimation(animation);
    			}
    			fragment.dialpad.setVisibility(View.GONE);
    		}
    	} else if (!fragment.isDialpadVisible()) {
    		// VISIBLE is set before the enter animation starts, so the animation runs on a view
    		// that is already shown.
    		fragment.dialpad.setVisibility(View.VISIBLE);
    		if (animate) {
    			Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.dialpad_animation2);
    			fragment.dialpad.startAnimation(animation);
    		}
    		SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
    		// On showing, vibration and key sounds are restored from the current SettingsManagerImpl
    		// values.
    		fragment.dialpad.setVibration(settings.isVibrationEnabled());
    		fragment.dialpad.setSounds(settings.isKeytonesEnabled());
    	}
    }

    /**
     * Transfer is enabled only while the call reports isConfirmed(). The button starts GONE in
     * onCreateView, and this method changes only its enabled state.
     */
    public final void updateTransferButton(final ISipCall currentCall) {
		// Called from both updateUi and onCallStateChanged, so the enabled state follows each
		// state change of the selected call.
		if (currentCall.isConfirmed()) {
			this.bottomButtons.transferButton.setEnabled(true);
		} else {
			this.bottomButtons.transferButton.setEnabled(false);
		}
    }
    
    @Override
    public void onCallStateChanged(int callId, int callState) {
        // Unknown call ids are ignored. The new state is stored on the call before any helper
        // below reads it.
        ISipCall call = super.calls.get(callId);
        if (call != null) {
           call.setState(callState);
            // The selected call drives the main area; any other call only refreshes the
            // second-call panel and its timer.
            if (callId == super.selectedCallId) {
                this.updateMainButtons(call);
                this.bottomButtons.dialpadButton.setEnabled(call.isConfirmed());
                this.updateMergeButton(call, this.calls.size() > 1);
                this.updateTransferButton(call);
                this.updateChatButton(call);
                // This runs after updateMainButtons; for any call that is not an unanswered
                // incoming one, its else branch hides both accept buttons again, so its result
                // wins.
                this.updateOperationsVisibility(call);
                // State code 5 re-enables hold; no other state changes the hold button's enabled
                // flag in this method.
                if (callState == 5) {
                    this.operationButtons.holdButton.setEnabled(true);
                }
                this.updateCallState(call, this.activeCallViews.timer);
                // For the selected call the second panel is clickable while that call is
                // disconnected or confirmed.
                this.secondCallViews.panel.setClickable(call.isDisconnected() || call.isConfirmed());
            } else {
                this.updateSecondCallPanel(call);
                this.updateCallState(call, this.secondCallViews.timer);
                // For the other call the panel is clickable only while that call is confirmed.
                this.secondCallViews.panel.setClickable(call.isConfirmed());
            }
        }
    }
    
    /**
     * videoOn true shows the camera switch, full-screen and capture-format controls. When it is
     * false they are hidden, and full-screen stays only for video calls.
     */
    @Override
    public void updateVideoButtons(boolean videoOn, boolean isVideoCall) {
        if (videoOn) {
            // The toggle's selected state mirrors videoOn in both branches.
            this.operationButtons.videoToggleButton.setSelected(true);
            this.operationButtons.changeCameraButton.setVisibility(View.VISIBLE);
            this.operationButtons.fullScreenButton.setVisibility(View.VISIBLE);
            this.operationButtons.captureFormatText.setVisibility(View.VISIBLE);
            this.operationButtons.sliderCall.setVisibility(View.VISIBLE);
        } else {
            this.operationButtons.videoToggleButton.setSelected(false);
            this.operationButtons.changeCameraButton.setVisibility(View.GONE);
            if (isVideoCall) {
                this.operationButtons.fullScreenButton.setVisibility(View.VISIBLE);
            } else {
                this.operationButtons.fullScreenButton.setVisibility(View.GONE);
            }
            this.operationButtons.captureFormatText.setVisibility(View.GONE);
            this.operationButtons.sliderCall.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void setSpeakerSelected(boolean selected) {
        this.operationButtons.speakerButton.setSelected(selected);
    }
    
    @Override
    public void removeCall(final ISipCall currentCall) {
        // updateUi then redraws from the remaining calls; with one call left the second panel is
        // hidden.
        super.calls.remove(Integer.valueOf(currentCall.getId()));
        this.updateUi();
    }
    
    @Override
    public void updateUi() {
		Arrays.toString(calls.values().toArray());
        // With no selected call nothing below runs, so neither the views nor the notification
        // change.
        final ISipCall currentCall = this.getSelectedCall();
        if (currentCall != null) {
            // Listeners are rebuilt on each run so the ones taking a call capture the call
            // selected now. The end button's HoldClickListener hangs up that call's id.
            this.mainButtons.endButton.setOnClickListener(new HoldClickListener(this, currentCall));
            this.mainButtons.acceptButton.setOnClickListener(new CallClickListener(this, currentCall));
            this.mainButtons.acceptVideoButton.setOnClickListener(new SwitchClickListener(this, currentCall));
            final boolean isOnHold = currentCall.isOnHold();
            // Speaker selection is read from host so the button matches the audio route after each
            // redraw.
            this.operationButtons.speakerButton.setSelected(this.host.isSpeakerOn());
            this.operationButtons.speakerButton.setOnClickListener(new ToggleClickListener(this));
            this.operationButtons.micButton.setOnClickListener(new MicMuteClickListener(this, currentCall));
            this.operationButtons.holdButton.setOnClickListener(new SelectedStateClickListener(this));
            this.operationButtons.videoToggleButton.setOnClickListener(new CameraToggleClickListener(this));
            this.operationButtons.changeCameraButton.setOnClickListener(new PauseClickListener(this));
            this.operationButtons.fullScreenButton.setOnClickListener(new ScaleToggleClickListener(this));
            this.bottomButtons.addCallButton.setOnClickListener(new ActiveCallClickListener(this));
            this.bottomButtons.transferButton.setOnClickListener(new ControllerClickListener(this));
            this.bottomButtons.chatButton.setOnClickListener(new HangupClickListener(this));
            this.bottomButtons.dialpadButton.setOnClickListener(new FragmentClickListener(this));
            
            // getActivity is used without a check, so updateUi requires the fragment to be
            // attached.
            final Context context = this.getActivity();
            final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);
            String uriDisplayName = currentCall.getUri().displayName;
            // Title choice: a non-empty display name goes through resolveContactName. An empty one
            // becomes the voicemail title string when the user part starts with "950msg", and is
            // otherwise used unchanged.
            String title = uriDisplayName;
            if (TextUtils.isEmpty(uriDisplayName)) {
                if (currentCall.getUri().getUser().startsWith("950msg")) {
                    title = context.getString(R.string.voicemail_notification_title);
                }
            }
            else {
                title = VippieApplication.resolveContactName(uriDisplayName);
            }
            builder.setContentTitle(title);
            builder.setContentText(context.getString(R.string.call_in_progress_notification, new Object[] { context.getString(org.webrtc.R.string.app_name) }));
            builder.setSmallIcon(R.drawable.ic_call_in_progress);
            builder.setTicker(context.getText(R.string.ongoing_call_ticked));
            
            // The avatar lookup uses the URI user part. When no contact or no bitmap is found, the
            // calling_unknown_image resource becomes the large icon.
            Contact contact = CommonUtils.contactLookup.findContact(currentCall.getUri().getUser(), false);
            Bitmap bitmapAvatar = null;
            if (contact != null) {
                bitmapAvatar = ((LegacyContactsRepository) ContactsProvider.getInstance()).loadBitmap(contact, null);
            }
            
            builder.setLargeIcon(bitmapAvatar == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.calling_unknown_image) : bitmapAvatar);
            // An ongoing notification cannot be swiped away by the user while it is posted.
            builder.setOngoing(true);
            final Intent intent = new Intent(context, CallActivity.class);
            intent.putExtra("calling.launch.from.notification", true);
            // FLAG_UPDATE_CURRENT makes each repost replace the extras of the existing pending
            // intent. The extra marks launches that come from the notification.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // The fixed id 14 makes each updateUi replace the same notification instead of adding
            // another.
            notificationManager.notify(14, builder.build());
            
            this.showCallerName(currentCall, this.activeCallViews.uriText, true);
            this.showAvatar(currentCall, this.activeCallViews.avatar);
            this.updateCallState(currentCall, this.activeCallViews.timer);
            // Only one second panel exists. With three or more calls, each non-selected call
            // rewrites it in turn, so the last one returned by values() stays shown.
            if (this.calls.size() > 1) {
                for (final ISipCall call : this.calls.values()) {
                    // The selected call is skipped by comparing ids, not references.
                    if (call.getId() == currentCall.getId()) {
                        continue;
                    }
                    final int id = call.getId();
                    this.secondCallViews.panel.setVisibility(View.VISIBLE);
                    this.showCallerName(call, this.secondCallViews.uriText, false);
                    this.showAvatar(call, this.secondCallViews.avatar);
                    // These listeners capture the call shown in the panel, not the selected call.
                    this.secondCallViews.audioButton.setOnClickListener(new HoldOffClickListener(this, call));
                    this.secondCallViews.videoButton.setOnClickListener(new HoldOnClickListener(this, call));
                    this.secondCallViews.endButton.setOnClickListener(new CallHangupClickListener(this, call));
                    this.updateSecondCallPanel(call);
                    this.updateCallState(call, this.secondCallViews.timer);
                }
            }
            else {
                this.secondCallViews.panel.setVisibility(View.GONE);
            }
            // The hold button's selected state is taken from isVideoEnabled of the selected call.
            this.operationButtons.holdButton.setSelected(currentCall.isVideoEnabled());
            // Mute state comes from host, not from the call.
            final boolean mute = this.host.isMuted();
            this.operationButtons.micButton.setSelected(mute);
            this.updateChatButton(currentCall);
            this.bottomButtons.dialpadButton.setEnabled(currentCall.isConfirmed());
            final SipUri uri = currentCall.getUri();
            // This runs after updateChatButton, so for these users the chat button is disabled
            // regardless of call state. INVISIBLE keeps the toggle's layout space.
            if (uri.getUser().equals("750") || uri.getUser().startsWith("950msg")) {
                this.operationButtons.videoToggleButton.setVisibility(View.INVISIBLE);
                this.bottomButtons.chatButton.setEnabled(false);
            }
            // These are the same helpers onCallStateChanged runs, so a full redraw and a single
            // state change end in the same button states.
            this.updateMainButtons(currentCall);
            this.updateMergeButton(currentCall, this.calls.size() > 1);
            this.updateTransferButton(currentCall);
            this.updateOperationsVisibility(currentCall);
        }
    }
    
    /**
     * When activating, hold is enabled, and the video toggle is enabled only if the URI is not
     * audio-only. The capture-format controls are shown only for a selected call with remote video.
     */
    @Override
    public void selectCall(final boolean isActive, final int callId, final boolean forceUpdate) {
    	// The base class updates the selection first. The active branch then calls getSelectedCall
    	// without a null check, so a selected call must exist.
    	super.selectCall(isActive, callId, forceUpdate);
        if (isActive) {
            if (this.getSelectedCall().getUri().audioOnly) {
                this.operationButtons.videoToggleButton.setEnabled(false);
                this.operationButtons.holdButton.setEnabled(true);
            }
            else {
                this.operationButtons.holdButton.setEnabled(true);
                this.operationButtons.videoToggleButton.setEnabled(true);
            }
            if (this.getSelectedCall().isRemoteVideoEnabled()) {
                this.operationButtons.captureFormatText.setVisibility(View.VISIBLE);
                this.operationButtons.sliderCall.setVisibility(View.VISIBLE);
            }
            else {
                this.operationButtons.captureFormatText.setVisibility(View.GONE);
                this.operationButtons.sliderCall.setVisibility(View.GONE);
            }
        }
        else {
            // After deselection getSelectedCall may return null, hence the check before reading
            // isRemoteVideoEnabled.
            if (callId == this.selectedCallId) {
                this.operationButtons.holdButton.setEnabled(false);
                this.operationButtons.videoToggleButton.setEnabled(false);
            }
            boolean remoteVideo = false;
            if (this.getSelectedCall() != null) {
                remoteVideo = this.getSelectedCall().isRemoteVideoEnabled();
            }
            if (remoteVideo) {
                this.operationButtons.captureFormatText.setVisibility(View.VISIBLE);
                this.operationButtons.sliderCall.setVisibility(View.VISIBLE);
            }
            else {
                this.operationButtons.captureFormatText.setVisibility(View.GONE);
                this.operationButtons.sliderCall.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onAttach(final Activity activity) {
    	super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // CallBarCallback.
        this.host = (CallBarCallback)activity;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	final View view = inflater.inflate(R.layout.new_calling_active_call, container, false);
        this.activeCallViews.panel = view.findViewById(R.id.active_call_info_panel);
        this.activeCallViews.avatar = (ImageView)view.findViewById(R.id.active_call_avatar);
        this.activeCallViews.uriText = (TextView)view.findViewById(R.id.active_call_uri);
        (this.activeCallViews.timer = (Chronometer)view.findViewById(R.id.active_call_time)).setText("");
        this.secondCallViews.panel = view.findViewById(R.id.second_call_info_panel);
        this.secondCallViews.avatar = (ImageView)view.findViewById(R.id.second_call_avatar);
        this.secondCallViews.uriText = (TextView)view.findViewById(R.id.second_call_uri);
        this.secondCallViews.timer = (Chronometer)view.findViewById(R.id.second_call_time);
        this.secondCallViews.switchButton = (TextView)view.findViewById(R.id.second_switch_btn);
        this.secondCallViews.audioButton = (TextView)view.findViewById(R.id.second_call_audio_btn);
        this.secondCallViews.videoButton = (TextView)view.findViewById(R.id.second_call_video_btn);
        this.secondCallViews.endButton = (TextView)view.findViewById(R.id.second_call_end_btn);
        this.operationButtons.panel = view.findViewById(R.id.active_call_operations_panel);
        this.operationButtons.speakerButton = (TextView)view.findViewById(R.id.active_call_toggle_speaker);
        this.operationButtons.micButton = (TextView)view.findViewById(R.id.active_call_toggle_mic);
        this.operationButtons.holdButton = (TextView)view.findViewById(R.id.active_call_toggle_hold);
        // Hold starts enabled and the video toggle disabled; selectCall sets both once a call is
        // selected.
        this.operationButtons.holdButton.setEnabled(true);
        this.operationButtons.videoToggleButton = (TextView)view.findViewById(R.id.active_call_toggle_video);
        this.operationButtons.videoToggleButton.setEnabled(false);
        this.operationButtons.fullScreenButton = (TextView)view.findViewById(R.id.video_full_screen);
        // Full-screen and camera switch stay hidden until updateVideoButtons shows them.
        this.operationButtons.fullScreenButton.setVisibility(View.GONE);
        this.operationButtons.changeCameraButton = (TextView)view.findViewById(R.id.video_change_camera);
        this.operationButtons.changeCameraButton.setVisibility(View.GONE);
        this.bottomButtons.view = view.findViewById(R.id.active_call_bottom_panel);
        this.bottomButtons.chatButton = (TextView)view.findViewById(R.id.active_call_chat);
        this.bottomButtons.dialpadButton = (TextView)view.findViewById(R.id.active_call_dialpad);
        this.bottomButtons.addCallButton = (TextView)view.findViewById(R.id.calling_more_add_call);
        this.bottomButtons.transferButton = (TextView)view.findViewById(R.id.calling_more_transfer);
        this.bottomButtons.transferButton.setVisibility(View.GONE);
        this.mainButtons.panel = view.findViewById(R.id.calling_main_buttons_panel);
        this.mainButtons.acceptButton = (TextView)view.findViewById(R.id.active_main_accept_call);
        this.mainButtons.acceptVideoButton = (TextView)view.findViewById(R.id.active_main_accept_video);
        this.mainButtons.endButton = (TextView)view.findViewById(R.id.active_main_call_end);
        this.mainButtons.progressBar = (ProgressBar)view.findViewById(com.facebook.share.R.id.progress_bar);
        this.dialpad = (Dialpad)view.findViewById(R.id.calling_dialpad);
        // Digits only; the listener set next turns each added digit into DTMF.
        this.dialpad.setOnlyDigits(true);
        this.dialpad.setListener(this.dialpadListener);
        // In-call dialpad only sends digits, so its extra controls stay hidden
        this.dialpad.getButton(R.id.dialpad_btn_balance).setVisibility(View.GONE);
        this.dialpad.getButton(R.id.dialpad_btn_dialer_call).setVisibility(View.GONE);
        this.dialpad.getButton(R.id.dialpad_btn_bckspace).setVisibility(View.GONE);
        this.operationButtons.sliderCall = (SeekBar)view.findViewById(R.id.capture_format_slider_call);
        this.operationButtons.captureFormatText = (TextView)view.findViewById(R.id.capture_format_text_call);
        // The slider listener gets host and the format text view, so host must be set here.
        this.operationButtons.sliderCall.setOnSeekBarChangeListener(new ResolutionSeekBarListener(this.operationButtons.captureFormatText, this.host));
        // A call passed in the arguments under "call" is added only after all views are bound.
        // Missing arguments or a missing call add nothing.
        if (this.getArguments() != null) {
            final ISipCall call = (ISipCall)this.getArguments().getParcelable("call");
            if (call != null) {
            	this.addCall(call);
            }
        }
        // The progress bar starts INVISIBLE and is shown only when pendingUiReset is true at this
        // point.
        this.mainButtons.progressBar.setVisibility(View.INVISIBLE);
        if (this.pendingUiReset) {
        	this.showProgress();
        }
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Capture-format controls are hidden on every start. selectCall shows them again for a
     * call with remote video.
     */
    @Override
    public void onStart() {
    	super.onStart();
        this.operationButtons.captureFormatText.setVisibility(View.GONE);
        this.operationButtons.sliderCall.setVisibility(View.GONE);
    }
    
    /**
     * Progress replaces the main buttons before host is asked to accept, and INVISIBLE buttons
     * take no clicks. updateMainButtons hides the progress bar again once the call is confirmed or
     * outgoing.
     */
    public void switchToCall(ISipCall call, boolean isVideoCall) {
    	this.showProgress();
    	this.host.acceptCall(call.getId(), isVideoCall);
   }
   
   /**
    * Only VISIBLE counts; an INVISIBLE or GONE pad reads as hidden, so toggleDialpad would show
    * it.
    */
   public boolean isDialpadVisible() {
       return this.dialpad.getVisibility() == View.VISIBLE;
   }
   
   /**
    * INVISIBLE keeps the buttons' layout space while the progress bar takes their place.
    */
   public void showProgress() {
       this.mainButtons.acceptButton.setVisibility(View.INVISIBLE);
       this.mainButtons.acceptVideoButton.setVisibility(View.INVISIBLE);
       this.mainButtons.endButton.setVisibility(View.INVISIBLE);
       this.mainButtons.progressBar.setVisibility(View.VISIBLE);
   }
    
   public final void updateOperationsVisibility(final ISipCall currentCall) {
		// An unanswered incoming call keeps only the main buttons. INVISIBLE keeps the space of
		// the bottom and operation panels.
		if (currentCall.isIncomingCall() && !currentCall.isConfirmed() && !currentCall.isDisconnected()) {
           this.bottomButtons.view.setVisibility(View.INVISIBLE);
           this.operationButtons.panel.setVisibility(View.INVISIBLE);
           this.updateMainButtons(currentCall);
		}
       else {
           // Any other call hides both accept buttons with GONE, overriding what updateMainButtons
           // set if it ran earlier.
           this.mainButtons.acceptButton.setVisibility(View.GONE);
           this.mainButtons.acceptVideoButton.setVisibility(View.GONE);
           this.operationButtons.panel.setVisibility(View.VISIBLE);
           this.mainButtons.panel.setVisibility(View.VISIBLE);
           this.bottomButtons.view.setVisibility(View.VISIBLE);
       }
    }
    
    /**
     * Shows the merge icon when there are several calls and the add-call icon otherwise. The
     * button is disabled unless the call reports isConfirmed().
     */
    public final void updateMergeButton(final ISipCall currentCall, final boolean isMultipleCalls) {
        if (currentCall.isConfirmed()) {
            if (isMultipleCalls) {
                // The icon is drawn above the text. When the call is not confirmed, the last icon
                // stays and only the enabled state changes.
                this.bottomButtons.addCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_calling_merge_call_active, 0, 0);
                this.bottomButtons.addCallButton.setEnabled(true);
            }
            else {
                this.bottomButtons.addCallButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_calling_add_call, 0, 0);
                this.bottomButtons.addCallButton.setEnabled(true);
            }
        }
        else {
            this.bottomButtons.addCallButton.setEnabled(false);
        }
    }
    
    public final void updateChatButton(final ISipCall currentCall) {
		// Enabled only for a confirmed call; updateUi may disable it again afterwards for some
		// users.
		if (currentCall.isConfirmed()) {
			this.bottomButtons.chatButton.setEnabled(true);
		} else {
			this.bottomButtons.chatButton.setEnabled(false);
		}
    }
   
   /**
    * Accept is shown only for a call that is neither isConfirmed() nor outgoing. Video accept
    * additionally requires on-hold and not a parking call. The other branch also hides the progress
    * bar, ending the showProgress state.
    */
   public final void updateMainButtons(final ISipCall currentCall) {
		// Example: an unconfirmed, non-outgoing call that is on hold and not parking shows end,
		// accept and video accept. Once it is confirmed, only end remains.
		if (!currentCall.isConfirmed() && !currentCall.isOutgoing()) {
			this.mainButtons.endButton.setVisibility(View.VISIBLE);
			this.mainButtons.acceptButton.setVisibility(View.VISIBLE);
			if (currentCall.isOnHold() && !currentCall.isParkingCall()) {
				this.mainButtons.acceptVideoButton.setVisibility(View.VISIBLE);
			} else {
				this.mainButtons.acceptVideoButton.setVisibility(View.GONE);
			}
		} else {
			this.mainButtons.endButton.setVisibility(View.VISIBLE);
			this.mainButtons.acceptButton.setVisibility(View.GONE);
			this.mainButtons.acceptVideoButton.setVisibility(View.GONE);
			this.mainButtons.progressBar.setVisibility(View.INVISIBLE);
		}
   }

   public final void updateSecondCallPanel(final ISipCall currentCall) {
		// Three cases. An incoming early call offers audio answer and end, with no panel click.
		// State code 6 on a call other than the selected one hides the panel. Any other call shows
		// only the switch button and makes the whole panel a swap target.
		if (currentCall.isIncomingCall() && currentCall.isEarly()) {
			this.secondCallViews.audioButton.setVisibility(View.VISIBLE);
			this.secondCallViews.videoButton.setVisibility(View.GONE);
			this.secondCallViews.endButton.setVisibility(View.VISIBLE);
			this.secondCallViews.switchButton.setVisibility(View.GONE);
			// With the listener cleared, tapping the panel does nothing for this call.
			this.secondCallViews.panel.setOnClickListener(null);
		} else if (currentCall.getState() == 6 && currentCall.getId() != this.selectedCallId) {
			// Only visibility changes here; the buttons and the click listener keep their previous
			// state.
			this.secondCallViews.panel.setVisibility(View.GONE);
		} else {
			this.secondCallViews.audioButton.setVisibility(View.GONE);
			this.secondCallViews.videoButton.setVisibility(View.GONE);
			this.secondCallViews.endButton.setVisibility(View.GONE);
			this.secondCallViews.switchButton.setVisibility(View.VISIBLE);
			this.secondCallViews.panel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disconnected calls are dropped from calls before the swap. iterator.remove
					// avoids ConcurrentModificationException while walking values().
					Iterator<ISipCall> iterator = calls.values().iterator();
					while (iterator.hasNext()) {
						if (!iterator.next().isDisconnected())
							continue;
						iterator.remove();
					}
					// swapCalls runs after the pruning, so calls then holds no disconnected call.
					host.swapCalls();
				}
			});
		}
   }

    
    /**
     * Holder for the speaker, mic, hold, video and capture-format controls, filled by
     * onCreateView.
     */
    public class OperationViews
    {
        public View panel;
        public TextView speakerButton;
        public TextView micButton;
        public TextView holdButton;
        public TextView videoToggleButton;
        public TextView changeCameraButton;
        public TextView fullScreenButton;
        public SeekBar sliderCall;
        public TextView captureFormatText;
    }
    
    /**
     * Forwards digit entry as DTMF and toggles the pad when it is cleared; the other callbacks do
     * nothing.
     */
    public class InCallDialpadListener implements Dialpad.DialpadListener
    {
        @Override
        public void onOneKeyPressed() {
        }
        
        @Override
        public void onButtonPressed(final int button) {
        }
        
        @Override
        public void onNumberUpdated(final String number, final int action) {
            // Only action 0 sends a tone: the last character of number. Example: "12#" has length
            // 3, so substring(2, 3) sends "#". number must be non-empty here, since substring(-1,
            // 0) throws.
            if (action == 0) {
                final int length = number.length();
                ActiveCallFragment.this.host.sendDtmf(number.substring(length - 1, length));
            }
        }
        
        @Override
        public void onRateReceived(final RateService.RateInfo rateInfo) {
        }
        
        @Override
        public void onDialpadCleared() {
        	// This toggles rather than hides, so a clear while the pad is hidden would show it.
        	toggleDialpad(ActiveCallFragment.this, false);
        }
    }
    
    /**
     * view is the whole bottom panel that updateOperationsVisibility hides or shows.
     */
    public class BottomPanelViews
    {
        public View view;
        public TextView chatButton;
        public TextView dialpadButton;
        public TextView addCallButton;
        public TextView transferButton;

    }
    
    /**
     * progressBar shares space with the three buttons: showProgress shows it, and
     * updateMainButtons hides it again.
     */
    public class MainButtonViews
    {
        public View panel;
        public TextView acceptVideoButton;
        public TextView acceptButton;
        public TextView endButton;
        public ProgressBar progressBar;
    }
    
    /**
     * Shared by activeCallViews and secondCallViews; which members get bound differs between the
     * two.
     */
    public class CallInfoViews
    {
        public View panel;
        public ImageView avatar;
        public TextView uriText;
        public TextView switchButton;
        public TextView videoButton;
        public TextView audioButton;
        public TextView endButton;
        public Chronometer timer;
    }
}
