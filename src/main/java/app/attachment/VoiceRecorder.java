/*
 * Records microphone audio as 44.1 kHz mono 16-bit PCM and turns it into a WAV file. start opens
 * an AudioRecord, sets state 1 and starts a RecordingWriter thread that streams raw samples into a
 * shared temp file. stop and stopAndSave set state 0, stop the AudioRecord, join the writer, and
 * then copy the temp file into outputFile behind the 44-byte header from writeWavHeader.
 * stopAndSave also rejects recordings over 40 seconds or with a RIFF size above 4,000,000 bytes,
 * and returns whether a file was written. User-facing errors are toasts shown through the
 * callback, which is cast to BaseMessagesFragment.
 */
package app.attachment;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.events.ui.BaseMessagesFragment;
import app.logging.AppLogger;
import unique.packagename.util.StorageUtils;

public class VoiceRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Size of each read by RecordingWriter and of each copy step when building the WAV file.
     */
    public int bufferSize;
    public AudioRecord audioRecord = null;
    /**
     * Chosen on the first start and never cleared, so later recordings overwrite the same WAV
     * file.
     */
    public File outputFile = null;
    public RecorderCallback recorderCallback = null;
    /**
     * 0 when idle, 1 while recording; RecordingWriter keeps reading only while this is 1.
     */
    public int state = 0;
    /**
     * Wall-clock start in milliseconds, taken after the writer thread has been started.
     */
    public long startTime = 0;
    /**
     * Whole seconds from startTime to the last stop call, truncated by integer division: 2999 ms
     * gives 2.
     */
    public int recordTimeSeconds = 0;
    public String outputPath = null;
    public Thread recorderThread = null;

    public interface RecorderCallback {
    }

    public void reset() {
    }

    public VoiceRecorder(String outputPath) {
        this.outputPath = outputPath;
        // 44100 Hz, mono, 16-bit PCM
        this.bufferSize = AudioRecord.getMinBufferSize(44100, 16, 2) * 3;
    }

    /**
     * Code 1 shows the storage-access message and code 2 the internal-error message. Any other
     * code, or a missing callback, shows nothing.
     */
    public final void reportError(int errorCode) {
        String message;
        RecorderCallback callback = this.recorderCallback;
        if (callback != null) {
            Fragment fragment = (BaseMessagesFragment) callback;
            Resources resources = fragment.getResources();
            if (errorCode == 1) {
                message = resources.getString(R.string.error_sdcard_access);
            } else if (errorCode != 2) {
                message = null;
            } else {
                message = resources.getString(R.string.error_app_internal);
            }
            if (message != null) {
                Context context = fragment.getActivity();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void setState(int newState) {
        // Only a real change is applied, so setting the current state again does nothing.
        if (newState != this.state) {
            this.state = newState;
            RecorderCallback callback = this.recorderCallback;
            if (callback != null) {
                BaseMessagesFragment fragment = (BaseMessagesFragment) callback;
            }
        }
    }

    public final String getTempFilePath() {
        // The writer and both stop methods rely on this one path, which is the same for every
        // instance, so two recorders running at once would write the same file.
        return new File(StorageUtils.getHiddenStoragePath("attachments/") + "record_temp.raw").getAbsolutePath();
    }

    // Writes the 44-byte RIFF/WAVE header for 16-bit PCM data
    public final void writeWavHeader(FileOutputStream fileOutputStream, long dataSize, long riffSize, long sampleRate, int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];
        header[0] = 82;
        header[1] = 73;
        header[2] = 70;
        header[3] = 70;
        // Multi-byte fields are written little-endian, low byte first: riffSize 882036 (0x0D7574)
        // becomes 0x74, 0x75, 0x0D, 0x00.
        header[4] = (byte) (riffSize & 255);
        header[5] = (byte) ((riffSize >> 8) & 255);
        header[6] = (byte) ((riffSize >> 16) & 255);
        header[7] = (byte) ((riffSize >> 24) & 255);
        header[8] = 87;
        header[9] = 65;
        header[10] = 86;
        header[11] = 69;
        header[12] = 102;
        header[13] = 109;
        header[14] = 116;
        header[15] = 32;
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        // Channels get a single byte here, so the value must stay below 256; both callers in this
        // class pass 1.
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (sampleRate & 255);
        header[25] = (byte) ((sampleRate >> 8) & 255);
        header[26] = (byte) ((sampleRate >> 16) & 255);
        header[27] = (byte) ((sampleRate >> 24) & 255);
        header[28] = (byte) (byteRate & 255);
        header[29] = (byte) ((byteRate >> 8) & 255);
        header[30] = (byte) ((byteRate >> 16) & 255);
        header[31] = (byte) ((byteRate >> 24) & 255);
        // Bytes per sample frame, channels × 2: mono gives 2.
        header[32] = (byte) ((channels * 16) / 8);
        header[33] = 0;
        header[34] = 16;
        header[35] = 0;
        header[36] = 100;
        header[37] = 97;
        header[38] = 116;
        header[39] = 97;
        header[40] = (byte) (dataSize & 255);
        header[41] = (byte) ((dataSize >> 8) & 255);
        header[42] = (byte) ((dataSize >> 16) & 255);
        header[43] = (byte) ((dataSize >> 24) & 255);
        fileOutputStream.write(header, 0, 44);
    }

    public void start() {
        // outputFile is chosen only on the first start. An explicit outputPath wins. Otherwise a
        // uniquely named .wav temp file is created in external storage, or in a fixed fallback
        // directory when that is not writable.
        if (this.outputFile == null) {
            if (this.outputPath == null) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                if (!externalStorageDirectory.canWrite()) {
                    externalStorageDirectory = new File("/sdcard/sdcard");
                }
                try {
                    this.outputFile = File.createTempFile("recording", ".wav", externalStorageDirectory);
                } catch (IOException unused) {
                    // Without an output file no recording begins: the storage error is shown and
                    // state stays 0.
                    reportError(1);
                    return;
                }
            } else {
                this.outputFile = new File(this.outputPath);
            }
        }
        // 44100 Hz, mono, 16-bit PCM
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, 16, 2, this.bufferSize);
        this.audioRecord = recorder;
        recorder.startRecording();
        // State must be 1 before the thread starts, or the writer's loop condition fails on entry
        // and it exits leaving an empty raw file.
        setState(1);
        Thread thread = new Thread(new RecordingWriter(this), "AudioRecorder Thread");
        this.recorderThread = thread;
        thread.start();
        this.startTime = System.currentTimeMillis();
    }

    public void stop() {
        // Elapsed time is taken before stopping and joining, so waiting for the writer is not
        // counted.
        this.recordTimeSeconds = (int) ((System.currentTimeMillis() - this.startTime) / 1000);
        // State 0 ends the writer's loop after its current read; stopping the recorder ends that
        // read, and join waits until the raw file is closed.
        setState(0);
        AudioRecord recorder = this.audioRecord;
        if (recorder != null) {
            recorder.stop();
            try {
                this.recorderThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            this.audioRecord.release();
            this.audioRecord = null;
            this.recorderThread = null;
        }
        String tempFilePath = getTempFilePath();
        File file = this.outputFile;
        // byte rate: 44100 Hz * 1 channel * 2 bytes
        long byteRate = 88200;
        byte[] buffer = new byte[this.bufferSize];
        try (FileInputStream fileInputStream = new FileInputStream(tempFilePath);
             FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // The data size is the raw byte count, and the RIFF size adds 36 for the rest of the
            // header. For example, 10 s of audio is 882000 bytes, so riffSize is 882036.
            long size = fileInputStream.getChannel().size();
            long riffSize = 36 + size;

            StringBuilder sb = new StringBuilder();
            sb.append("File size: ");
            sb.append(riffSize);
            AppLogger.log.error(sb.toString());
            writeWavHeader(fileOutputStream, size, riffSize, 44100L, 1, byteRate);
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileInputStream.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            AppLogger.log.debug("AudioRecordWav: ", e);
        } catch (IOException e) {
            AppLogger.log.debug("AudioRecordWav: ", e);
        }
        reset();
    }

    public boolean stopAndSave(Context context) {
        this.recordTimeSeconds = (int) ((System.currentTimeMillis() - this.startTime) / 1000);
        boolean saved = false;
        setState(0);
        AudioRecord recorder = this.audioRecord;
        if (recorder != null) {
            recorder.stop();
            // The writer ends its last read and closes the temp file before the file is measured
            // below; otherwise the WAV header counts fewer bytes than follow it.
            try {
                this.recorderThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            this.audioRecord.release();
            this.audioRecord = null;
            this.recorderThread = null;
        }
        // Recordings over 40 whole seconds are discarded: the raw file is deleted, a toast is
        // shown and false is returned.
        if (this.recordTimeSeconds > 40) {
            Toast.makeText(context, "Can't record voice message now", Toast.LENGTH_LONG).show();
            new File(getTempFilePath()).delete();
        } else {
            String tempFilePath = getTempFilePath();
            File file = this.outputFile;
            // byte rate: 44100 Hz * 1 channel * 2 bytes
            long byteRate = 88200;
            byte[] buffer = new byte[this.bufferSize];
            try (FileInputStream fileInputStream = new FileInputStream(tempFilePath);
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                long size = fileInputStream.getChannel().size();
                long riffSize = 36 + size;

                StringBuilder sb = new StringBuilder();
                sb.append("File size: ");
                sb.append(riffSize);
                AppLogger.log.error(sb.toString());
                // A cap on the bytes actually captured rather than on elapsed time: 4,000,000
                // bytes is about 45 s at 88200 bytes per second.
                if (riffSize <= 4000000) {
                    writeWavHeader(fileOutputStream, size, riffSize, 44100L, 1, byteRate);
                    while (true) {
                        int read = fileInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileInputStream.close();
                    fileOutputStream.close();
                    // True only when the header and all data were written without an IOException.
                    saved = true;
                } else {
                    Toast.makeText(context, "Can't record voice message now", Toast.LENGTH_LONG).show();
                    saved = false;
                }
            } catch (FileNotFoundException e) {
                AppLogger.log.debug("AudioRecordWav: ", e);
                saved = false;
            } catch (IOException e) {
                AppLogger.log.debug("AudioRecordWav: ", e);
                saved = false;
            }
        }
        reset();
        return saved;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // As a MediaPlayer completion listener it ends recording the same way as an explicit stop,
        // including the WAV conversion.
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stop();
        reportError(1);
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not also
        // called to run stop a second time.
        return true;
    }
}
