/*
 * Plays 16-bit mono PCM on the voice-call stream through an Android AudioTrack. PlayAudio reads
 * samples from the direct buffer _playBuffer, copies them into _tempBufPlay and writes them to the
 * track. The expected order is InitPlayback to create the track, StartPlayback to start it,
 * PlayAudio once per chunk and StopPlayback to release it. _playLock keeps PlayAudio and
 * StopPlayback from running at the same time. Each method that needs the AudioManager fetches it
 * lazily from _context.
 */
package com.jalvatra.media.audio.backend.webrtc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import app.audio.config.AudioDeviceConfigs;
import app.logging.AppLogger;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class WebRtcAudioTrack {
	private AudioTrack _audioTrack = null;
	private AudioManager _audioManager;
	private Context _context;
	public AudioDeviceConfigs.DeviceConfig _config = AudioDeviceConfigs.getCurrent();
	private final ReentrantLock _playLock = new ReentrantLock();

	private boolean _doPlayInit = true;
	private boolean _doRecInit = true;
	private boolean _isRecording = false;
	private boolean _isPlaying = false;

	private int _bufferedPlaySamples = 0;
	private int _playPosition = 0;
	private byte[] _tempBufPlay;
	private ByteBuffer _playBuffer;

	public WebRtcAudioTrack() {
		try {
			// 960 bytes hold 480 16-bit samples, which is 10 ms at 48 kHz; PlayAudio always copies
			// this full size.
			_playBuffer = ByteBuffer.allocateDirect(960);
		} catch (Exception e) {
			DoLog(e.getMessage());
		}

		_tempBufPlay = new byte[960];
	}

	@SuppressWarnings("unused")
	private void DoLog(String msg) {

		AppLogger.log.info(msg);

	}

	@SuppressWarnings("unused")
	private void DoLogErr(String msg) {
		AppLogger.log.error(msg);

	}

	@SuppressWarnings("unused")
	private int GetPlaybackFreq() {
		// Gives the rate in samples per millisecond, so 48000 gives 48.
		return _config.sampleRate / 1000;
	}

	@SuppressWarnings("unused")
	private int GetPlayoutVolume() {
		if (_audioManager == null && _context != null) {
			_audioManager = (AudioManager) _context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		if (_audioManager == null) {
			return -1;
		}

		int volume = _audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		return volume;
	}

	@SuppressWarnings("unused")
	private int InitPlayback(int sampleRate) {
		DoLog("InitPlayback");

		int playBufSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		// A minimum buffer under 6000 bytes is doubled, so 3840 becomes 7680, while 7000 stays as
		// it is.
		int MIN_PLAY_BUFFER = 6000;
		if (playBufSize < MIN_PLAY_BUFFER) {
			playBufSize *= 2;
		}

		_bufferedPlaySamples = 0;
		// Any earlier track is released first, so only one native track is held at a time.
		if (_audioTrack != null) {
			_audioTrack.release();
			_audioTrack = null;
		}

		try {
			_audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
					sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, playBufSize,
					AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			DoLogErr(e.getMessage());
			return -1;
		}

		if (_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			return -1;
		}

		if (_audioManager == null && _context != null) {
			_audioManager = (AudioManager) _context
					.getSystemService(Context.AUDIO_SERVICE);
		}

		// A successful init returns 0 when no AudioManager is available and otherwise the
		// voice-call stream's maximum volume; failures above return -1.
		if (_audioManager == null) {
			return 0;
		}

		return _audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}

	@SuppressWarnings("unused")
	private int PlayAudio(int lengthInBytes) {

		_playLock.lock();
		try {

			if (_audioTrack == null) {
				return -2;
			}

			// The play thread's priority is raised once per start, and StopPlayback sets the flag
			// again.
			if (_doPlayInit == true) {

				try {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				} catch (Exception e) {
					DoLog("Set play thread priority failed: " + e.getMessage());
				}
				_doPlayInit = false;
			}

			// get fills all 960 bytes of _tempBufPlay, and the rewind after the write lets the
			// next call read from the start again.
			_playBuffer.get(_tempBufPlay);

			int written = 0;

			written = _audioTrack.write(_tempBufPlay, 0, lengthInBytes);
			_playBuffer.rewind();

			// Shifting right by 1 turns bytes into samples. Example: 480 samples buffered and 960
			// bytes written give 960; if the head moved from 1000 to 1480, 480 are subtracted,
			// which leaves 480.
			_bufferedPlaySamples += (written >> 1);
			int samplesPlayed = _audioTrack.getPlaybackHeadPosition();

			// A head position below the last one means the track's count started over, so the
			// baseline resets to 0.
			if (samplesPlayed < _playPosition) {
				_playPosition = 0;
			}

			_bufferedPlaySamples -= (samplesPlayed - _playPosition);
			_playPosition = samplesPlayed;

			// A short write returns -1; otherwise the number of samples still queued is returned
			// after the lock is released.
			if (written != lengthInBytes) {

				return -1;
			}

		} finally {
			_playLock.unlock();
		}

		return _bufferedPlaySamples;
	}

	@SuppressWarnings("unused")
	private int SetPlayoutSpeaker(boolean loudspeakerOn) {

		DoLog("SetPlayoutSpeaker:" + loudspeakerOn);

		if (_audioManager == null && _context != null) {
			_audioManager = (AudioManager) _context
					.getSystemService(Context.AUDIO_SERVICE);
		}

		if (_audioManager == null) {
			DoLogErr("Could not change audio routing - no audio manager");
			return -1;
		}

		String brand = Build.BRAND;

		if (brand.equals("Samsung") || brand.equals("samsung")) {

		}

		_audioManager.setSpeakerphoneOn(loudspeakerOn);

		return 0;
	}

	@SuppressWarnings("unused")
	private int SetPlayoutVolume(int level) {

		int retVal = -1;

		if (_audioManager == null && _context != null) {
			_audioManager = (AudioManager) _context
					.getSystemService(Context.AUDIO_SERVICE);
		}

		if (_audioManager != null) {

			// Flag 0 changes the volume without showing any system volume UI.
			_audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					level, 0);
			retVal = 0;
		}

		return retVal;
	}

	@SuppressWarnings("unused")
	private int StartPlayback() {

		DoLog("StartPlayback");
		if (_audioManager == null && _context != null) {
			_audioManager = (AudioManager) _context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		// The device config's audio mode is applied before playback starts.
		if (_config != null && _audioManager != null) {
			_audioManager.setMode(_config.getAudioMode());
		}


		try {
			_audioTrack.play();
		} catch (IllegalStateException e) {
			AppLogger.log.logException(e);
			return -1;
		}

		_isPlaying = true;
		return 0;
	}

	@SuppressWarnings("unused")
	private int StopPlayback() {

		DoLog("StopPlayback");
		_playLock.lock();
		try {
			// Stop and flush run only while playing, but release runs in both cases; the field is
			// then null, so PlayAudio returns -2 until InitPlayback runs again.
			if (_audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				try {
					_audioTrack.stop();
				} catch (IllegalStateException e) {
					AppLogger.log.logException(e);
					// If stop throws, -1 is returned before the release, but the finally block
					// still resets _doPlayInit and unlocks.
					return -1;
				}
				_audioTrack.flush();
			}

			_audioTrack.release();
			_audioTrack = null;

		} finally {
			_doPlayInit = true;
			_playLock.unlock();
		}

		_isPlaying = false;
		return 0;
	}

}
