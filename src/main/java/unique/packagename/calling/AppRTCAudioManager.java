/*
 * Routes call audio between speaker, earpiece and wired headset, and starts and stops the ring,
 * dialing, beep and hold sounds that a shared SipAudioManager plays. start saves the system
 * speaker, mute and mode settings, switches to communication mode, picks a default device and
 * registers a wired-headset receiver. stop restores those saved settings, unregisters the receiver
 * and plays a closing beep. updateAudioDeviceState rebuilds the device set and chooses a device
 * through setAudioDevice, which toggles the speakerphone and mirrors it on the call screen.
 * setAudioMode compares the new call state with the stored audioMode to decide which tones to
 * start or stop.
 */
package unique.packagename.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;

import app.audio.AudioHost;
import app.logging.AppLogger;

import java.util.HashSet;
import java.util.Set;

import app.call.ui.WiredHeadsetReceiver;
import app.policy.PolicyStore;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import o.a.sip.SipAudioManager;

import unique.packagename.VippieApplication;
import unique.packagename.features.policies.Policy;
import unique.packagename.sip.SipManager;

/**
@class AppRTCAudioManager
@remarks	It handles the audio routing and tones of a call.
	
	After AppRTCAudioManager.stop() is called<br>
	        the audio modes are restored to the previous state.
*/

public class AppRTCAudioManager {

	/**
	 * These are the call states passed to setAudioMode. NONE has no case there and only replaces
	 * the stored mode.
	 */
	public static enum AudioMode {
	    NONE,
	    RINGING,
	    DIALING,
	    ACTIVE,
	    STOP,
	    CLOSE
	
	} 
	
	/** AudioDevice is the names of possible audio devices that we currently support. */
	public static enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE }

	/** Receiver of the speakerphone changes made by this manager. */
	public interface AudioManagerEvents {
	}
	
	/**
	 * start sets this and stop clears it, so a second start is ignored and stop restores the saved
	 * settings only once.
	 */
	public boolean            		started  = false;
	public AudioManager 			audioManager;
	public AudioManagerEvents 		listener;
	public AudioMode 				audioMode;


	/**
	 * start captures these before any change and stop writes them back. savedAudioMode stays
	 * MODE_INVALID until start has run.
	 */
	public boolean       			savedSpeakerphoneOn;
	public int           			savedAudioMode = AudioManager.MODE_INVALID;
	public boolean					savedMicrophoneMute;
	// Default audio device.
	public AudioDevice    			defaultAudioDevice;
	// Contains the currently selected audio device.
	public AudioDevice    			selectedAudioDevice;

	/**
	 * Only the ACTIVE branch of setAudioMode reads this. When the call is already active, music on
	 * hold is stopped unless this is true and the call is one-to-one.
	 */
	public boolean 				defaultToSpeaker = true;
	/**
	 * When true, start flips its speakerPhone argument before choosing the default device.
	 */
	public boolean 				speakerInverted  = false; 
	
	public BroadcastReceiver 	wiredHeadsetReceiver;

    /**
     * Each updateAudioDeviceState call rebuilds this from scratch. setAudioDevice reads it to
     * decide whether it may toggle the speakerphone.
     */
    public final Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();
	
	public AppRTCAudioManager(Context context, AudioManagerEvents audioManagerEvents) {
		this.audioMode = AudioMode.NONE;
		this.selectedAudioDevice = null;
	    this.listener = audioManagerEvents;
	    
	    audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
	    
	    
	}
	
    /**
	 * This method updates the list of available audio devices and selects
	 * the device to use.
	 */
	public void updateAudioDeviceState(Context ctx, boolean hasWiredHeadset) {
		
	    final AudioDevice earpiece = AudioDevice.EARPIECE;
	    final AudioDevice speaker  = AudioDevice.SPEAKER_PHONE;
	    final AudioDevice wired    = AudioDevice.WIRED_HEADSET;

	    audioDevices.clear();
	    
	    if(hasWiredHeadset == true)
	    {
	    	// A wired headset replaces both other devices, so the set then holds only the headset.
	    	audioDevices.add(wired);
	    }
	    else
	    {
	    	audioDevices.add(speaker); 
	    	
	    	// The earpiece is offered only when the device has telephony hardware. Without it, the
	    	// set holds only the speaker.
	    	if (ctx.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
	        	audioDevices.add(earpiece);
	        }	
	    }
	    
	    {
		      StringBuilder sb = new StringBuilder();
		      sb.append("audioDevices: ");
		      sb.append(audioDevices);
		      sb.toString();
	      }
	    
		// Switching to wired headset
		if (hasWiredHeadset) {
			// With a headset the set has one entry, so setAudioDevice only records the choice.
			// Otherwise the default is kept if it is offered, else the speaker is used. For
			// example, with default EARPIECE and no telephony feature, the speaker is chosen.
			setAudioDevice(wired);
		} else {
			// Switching to the default device if it is available, else to speaker
			if(audioDevices.contains(defaultAudioDevice)) setAudioDevice(defaultAudioDevice);
			else					                      setAudioDevice(speaker);
		}
	}
    
	  /***
       * This method changes the selected audio device.
        */
	  public boolean setAudioDevice(AudioDevice audioDevice) {
		  
		    // Reselecting the current device does nothing and returns false.
		    if(selectedAudioDevice == audioDevice) {
		    	
		    	return false;
		    	
		    }
		    // Unless both speaker and earpiece are offered, the device is only recorded as
		    // selected and default, and the speakerphone is not changed. This covers the
		    // headset-only and speaker-only sets.
		    if (audioDevices.size()< 2 || !audioDevices.contains(AudioDevice.EARPIECE) || !audioDevices.contains(AudioDevice.SPEAKER_PHONE) )
		    {
		    	selectedAudioDevice = audioDevice;
		    	defaultAudioDevice = audioDevice;
	    		return true;
		    	
		    }
		    

	    // Example: with {SPEAKER_PHONE, EARPIECE} offered and EARPIECE selected, choosing
	    // SPEAKER_PHONE turns the speakerphone on, records it and returns true.
	    switch (audioDevice) {
	      case SPEAKER_PHONE:
	    	  setSpeakerphoneOn(true);
	    	  selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
	        break;
	      case EARPIECE:
	    	  setSpeakerphoneOn(false);
	        selectedAudioDevice = AudioDevice.EARPIECE;
	        break;
	      case WIRED_HEADSET:
	    	  setSpeakerphoneOn(false);
	        selectedAudioDevice = AudioDevice.WIRED_HEADSET;
	        break;
	      default:
	        Log.e("AppRTCAudioManager", "Invalid audio device selection");
	        break;
	    }
	    
	    return true;
	}

	/**
     * Starts or stops the call tones for the new call state.
	 */
	public void setAudioMode(AudioMode newMode, boolean isGroup, SipUri otherParty){
		
		
		// The tone players and threads live on the SIP manager's settings object, which is shared
		// across calls.
		SipAudioManager sipAudioMgr = ((SipManager)SipManager.getInstance()).sipSettings;

		StringBuilder sb = new StringBuilder();
		sb.append("setAudioMode: ");
      sb.append("before:").append(audioMode);
      sb.append(" after:").append(newMode);
      sb.toString();

		switch (newMode) {

			case RINGING:
				// Group calls get a looping beep instead of a ringtone, and they do not request
				// audio focus.
				if (isGroup) {
					AppLogger.log.info("SipAudioManager - startBeepBeep");
					if (sipAudioMgr.player == null) sipAudioMgr.player = sipAudioMgr.playLooping(R.raw.beepbeep4s);
				} else {
					// The null check keeps a repeated RINGING call from starting a second ring
					// thread.
					if (sipAudioMgr.ringThread == null) {
						SettingsStore.Setting useDefaultRingtone = SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_use_vippie_ringtone");
						AppLogger.log.info("SipAudioManager: is default vippie ringtone enabled?: "
								+ (useDefaultRingtone != null ? useDefaultRingtone.getBoolean() : false));
						PolicyStore policyStore = new PolicyStore();
						// Only this one-to-one RINGING path reads otherParty, so callers that pass
						// null, as stop does, must not pass RINGING with isGroup false.
						Policy policy = policyStore.getPolicy(otherParty.getUser(), 0);
						// The contact's own ringtone, else the global one; none when the policy is disabled
						Uri ringtone = !policy.isMuted()
								? (policy.enableCustomNotification ? policy.getCallRingtone() : policyStore.getPolicy("settings_global", 0).getCallRingtone())
								: null;
						(sipAudioMgr.ringThread = sipAudioMgr.new RingThread(ringtone)).start();
					}
					audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				}

				break;
		case DIALING:

			// The check and the assignment of player are both done under the manager's lock.
			synchronized (sipAudioMgr) {
				  AppLogger.log.info("SipAudioManager - Start dialing");
			    if(sipAudioMgr.player==null)	sipAudioMgr.player = sipAudioMgr.playLooping(R.raw.dialing);  
			}
		    
		    break;
			
		case ACTIVE:
			
			// Comparing with the stored previous mode separates entering the call, which silences
			// every setup tone, from a repeated ACTIVE.
			if(audioMode == AudioMode.ACTIVE){
				if (!defaultToSpeaker || isGroup) {
					sipAudioMgr.stopMusicOnHold();
				}
			} else {
				sipAudioMgr.stopRingThread();
				sipAudioMgr.stopHoldThread();
				sipAudioMgr.stopDialing();
				sipAudioMgr.stopBeep();
			}
			
			break;
			
		case STOP:
			
			// A repeated STOP call does nothing.
			if (audioMode != newMode) {
			
				sipAudioMgr.stopRingThread();
				sipAudioMgr.stopHoldThread();
				sipAudioMgr.stopDialing();
				sipAudioMgr.stopBeep();
			}
			
		    break;

		case CLOSE:

			// The closing beep plays once per close, because a second CLOSE finds audioMode
			// already set to CLOSE.
			if (audioMode != AudioMode.CLOSE) {
				
				sipAudioMgr.stopRingThread();
				sipAudioMgr.stopHoldThread();
				sipAudioMgr.stopDialing();
				sipAudioMgr.stopBeep();
				
				sipAudioMgr.startPlayer(sipAudioMgr.rawResourceUri(R.raw.beepbeep1s), AudioManager.STREAM_VOICE_CALL, false);
			}
			
			break;
		}

	  // The mode is stored last so that each branch above compares against the previous state.
	  audioMode = newMode;

  }
	
	public final void setSpeakerphoneOn(boolean on) {
		if(listener != null){
			// The listener is cast to the call screen's listener type so that the speaker button
			// shown there follows the real route, when that fragment is attached.
			CallActivity.CallActivityListener callActivityListener = (CallActivity.CallActivityListener)listener;
			if(callActivityListener.callActivity.callFragment != null && callActivityListener.callActivity.callFragment.isAdded() ){
				callActivityListener.callActivity.callFragment.setSpeakerSelected(on);
			}
		}
		// The system setting is written only when it differs from the requested value.
		if (audioManager.isSpeakerphoneOn() == on) {
			return;
	    }
	    audioManager.setSpeakerphoneOn(on);
  }
	
  public void setMicrophoneMute(boolean on) {
      boolean wasMuted = audioManager.isMicrophoneMute();
      
      if (wasMuted == on) {
          return;
      }
      else {
      	audioManager.setMicrophoneMute(on);
      }
  }
	
	public void stop(Context ctx) 
	   { 
	      // NONE matches no case, so this only resets the stored mode. That lets the CLOSE call
	      // below play its beep even right after an earlier CLOSE.
	      setAudioMode(AudioMode.NONE,true, null);
	     
	      if (started) {
	    	  Log.e("AppRTCAudioManager", "unregisterForWiredHeadsetIntentBroadcast");
	    	  if(wiredHeadsetReceiver != null){
	    		  	// The receiver is unregistered, also while the activity is finishing, and the
	    		  	// reference is dropped.
	    		  	{
		    			LocalBroadcastManager bm = LocalBroadcastManager.getInstance(ctx);
		    			bm.unregisterReceiver(wiredHeadsetReceiver);
						
		      	  }
	    		  wiredHeadsetReceiver = null;
	    	  }
			  
			  // The saved values are restored through the same setters, so the call screen's
			  // speaker button is updated too.
			  setSpeakerphoneOn(savedSpeakerphoneOn);
			  setMicrophoneMute(savedMicrophoneMute);
			  audioManager.setMode(savedAudioMode);
				    
			started = false;
	      }

	      AudioManager.OnAudioFocusChangeListener l = null;
	      // This pairs with the focus request made for one-to-one ringing, which also passed no
	      // listener.
	      audioManager.abandonAudioFocus(l);

	      setAudioMode(AudioMode.CLOSE, true, null);
	  }
	 
	  /**
	   * Saves the current audio state, switches to communication mode and
	   * starts listening for wired headset changes.
	   */
	  public void start(Context ctx, boolean speakerPhone){
	      if (started){
	 		 return;
		  }
			  
	      // The pre-call settings are saved before communication mode is set, so that stop can put
	      // them back.
	      savedAudioMode       = audioManager.getMode();
	      savedSpeakerphoneOn  = audioManager.isSpeakerphoneOn();
	      savedMicrophoneMute  = audioManager.isMicrophoneMute();

	        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	        setMicrophoneMute(false);

	        if (speakerInverted) {
	        	speakerPhone ^= true;
	        }

	        // Before the first update the device set is empty, so the speakerPhone flag decides
	        // the default. Once the earpiece has been offered, the default is always the earpiece.
	        // Example: a first start with speakerPhone true gives SPEAKER_PHONE, and on a
	        // telephony device the update then selects it and turns the speakerphone on.
	        AudioDevice audioDevice = AudioDevice.EARPIECE;
	        if(!audioDevices.contains(audioDevice)) {
	        	if (speakerPhone) {
	        		defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
	        	} else {
	        		defaultAudioDevice = audioDevice;
	        	}
	        } else {
	        	defaultAudioDevice = audioDevice;
	        }
		    
	        updateAudioDeviceState(ctx, audioManager.isWiredHeadsetOn());
	        
	        // The receiver is created once and kept until stop unregisters it. It is registered
	        // with the local broadcast manager, not with the system.
	        if (wiredHeadsetReceiver == null) {
	        	IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	        	wiredHeadsetReceiver = (new WiredHeadsetReceiver(this));
		    	LocalBroadcastManager bm = LocalBroadcastManager.getInstance(ctx);
		    	bm.registerReceiver(wiredHeadsetReceiver,filter);
	        }
	        
	        
	        Context baseContext = VippieApplication.appContext;
	        AudioHost audioHost = new AudioHost(baseContext);
	        AudioManager myAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
	        
	      started = true;
   }

}
