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

/**
 * Records 44100 Hz mono 16-bit PCM to a raw temp file on a worker thread. On stop, it wraps that
 * data in a WAV header and writes it to the output file.
 */
public class VoiceRecorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public int bufferSize;
    public AudioRecord audioRecord = null;
    public File outputFile = null;
    public RecorderCallback recorderCallback = null;
    public int state = 0;
    public long startTime = 0;
    public int recordTimeSeconds = 0;
    public String outputPath = null;
    public Thread recorderThread = null;

    public interface RecorderCallback {
    }

    public void reset() {
    }

    public VoiceRecorder(String str) {
        this.outputPath = str;
        // 44100 Hz, mono, 16-bit PCM
        this.bufferSize = AudioRecord.getMinBufferSize(44100, 16, 2) * 3;
    }

    /**
     * Code 1 shows the storage error and code 2 the internal error; any other code shows nothing.
     * The callback must be a BaseMessagesFragment, or the cast throws.
     */
    public final void reportError(int i) {
        String str;
        RecorderCallback recorderCallback2 = this.recorderCallback;
        if (recorderCallback2 != null) {
            Fragment fragment = (BaseMessagesFragment) recorderCallback2;
            Resources resources = fragment.getResources();
            if (i == 1) {
                str = resources.getString(R.string.error_sdcard_access);
            } else if (i != 2) {
                str = null;
            } else {
                str = resources.getString(R.string.error_app_internal);
            }
            if (str != null) {
                Context context = fragment.getActivity();
                Toast.makeText(context, str, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void setState(int i) {
        // Only real changes are applied; setting the current state again does nothing.
        if (i != this.state) {
            this.state = i;
            RecorderCallback recorderCallback2 = this.recorderCallback;
            if (recorderCallback2 != null) {
                BaseMessagesFragment fragment = (BaseMessagesFragment) recorderCallback2;
            }
        }
    }

    public final String getTempFilePath() {
        // Fixed name, so a new recording overwrites the previous temp data.
        return new File(StorageUtils.getHiddenStoragePath("attachments/") + "record_temp.raw").getAbsolutePath();
    }

    // Writes the 44-byte RIFF/WAVE header for 16-bit PCM data
    public final void writeWavHeader(FileOutputStream fileOutputStream, long j, long j2, long j3, int i, long j4) throws IOException {
        byte[] bArr = new byte[44];
        bArr[0] = 82;
        bArr[1] = 73;
        bArr[2] = 70;
        bArr[3] = 70;
        // Multi-byte fields are written little-endian, low byte first.
        bArr[4] = (byte) (j2 & 255);
        bArr[5] = (byte) ((j2 >> 8) & 255);
        bArr[6] = (byte) ((j2 >> 16) & 255);
        bArr[7] = (byte) ((j2 >> 24) & 255);
        bArr[8] = 87;
        bArr[9] = 65;
        bArr[10] = 86;
        bArr[11] = 69;
        bArr[12] = 102;
        bArr[13] = 109;
        bArr[14] = 116;
        bArr[15] = 32;
        bArr[16] = 16;
        bArr[17] = 0;
        bArr[18] = 0;
        bArr[19] = 0;
        bArr[20] = 1;
        bArr[21] = 0;
        bArr[22] = (byte) i;
        bArr[23] = 0;
        bArr[24] = (byte) (j3 & 255);
        bArr[25] = (byte) ((j3 >> 8) & 255);
        bArr[26] = (byte) ((j3 >> 16) & 255);
        bArr[27] = (byte) ((j3 >> 24) & 255);
        bArr[28] = (byte) (j4 & 255);
        bArr[29] = (byte) ((j4 >> 8) & 255);
        bArr[30] = (byte) ((j4 >> 16) & 255);
        bArr[31] = (byte) ((j4 >> 24) & 255);
        // Block align is channels * 2 bytes, e.g. 2 for mono.
        bArr[32] = (byte) ((i * 16) / 8);
        bArr[33] = 0;
        bArr[34] = 16;
        bArr[35] = 0;
        bArr[36] = 100;
        bArr[37] = 97;
        bArr[38] = 116;
        bArr[39] = 97;
        bArr[40] = (byte) (j & 255);
        bArr[41] = (byte) ((j >> 8) & 255);
        bArr[42] = (byte) ((j >> 16) & 255);
        bArr[43] = (byte) ((j >> 24) & 255);
        fileOutputStream.write(bArr, 0, 44);
    }

    public void start() {
        // Once set, the output file is reused by later starts.
        if (this.outputFile == null) {
            if (this.outputPath == null) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                if (!externalStorageDirectory.canWrite()) {
                    externalStorageDirectory = new File("/sdcard/sdcard");
                }
                try {
                    this.outputFile = File.createTempFile("recording", ".wav", externalStorageDirectory);
                } catch (IOException unused) {
                    // Recording does not start when the temp output cannot be created.
                    reportError(1);
                    return;
                }
            } else {
                this.outputFile = new File(this.outputPath);
            }
        }
        // 44100 Hz, mono, 16-bit PCM
        AudioRecord audioRecord2 = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, 16, 2, this.bufferSize);
        this.audioRecord = audioRecord2;
        audioRecord2.startRecording();
        // The state must be 1 before the writer thread starts, or its loop exits at once.
        setState(1);
        Thread thread = new Thread(new RecordingWriter(this), "AudioRecorder Thread");
        this.recorderThread = thread;
        thread.start();
        this.startTime = System.currentTimeMillis();
    }

    public void stop() {
        // The duration is measured before teardown and rounded down to whole seconds.
        this.recordTimeSeconds = (int) ((System.currentTimeMillis() - this.startTime) / 1000);
        // The state is cleared before the AudioRecord is stopped, so the writer loop can end.
        setState(0);
        AudioRecord audioRecord2 = this.audioRecord;
        if (audioRecord2 != null) {
            audioRecord2.stop();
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
        long j = 88200;
        byte[] bArr = new byte[this.bufferSize];
        try (FileInputStream fileInputStream = new FileInputStream(tempFilePath);
             FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            long size = fileInputStream.getChannel().size();
            // The RIFF size is the file length minus 8: 36 header bytes plus the data. For
            // example, one second (88200 bytes) gives a data size of 88200 and a RIFF size of
            // 88236.
            long j2 = 36 + size;

            StringBuilder sb = new StringBuilder();
            sb.append("File size: ");
            sb.append(j2);
            AppLogger.log.error(sb.toString());
            // The header is written before the copied PCM, using sizes taken from the temp file up
            // front.
            writeWavHeader(fileOutputStream, size, j2, 44100L, 1, j);
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
            }
            fileInputStream.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            AppLogger.log.debug("AudioRecordWav: ", e);
        } catch (IOException e2) {
            AppLogger.log.debug("AudioRecordWav: ", e2);
        }
        reset();
    }

    /**
     * Returns true only when the WAV file was fully written.
     */
    public boolean stopAndSave(Context context) {
        this.recordTimeSeconds = (int) ((System.currentTimeMillis() - this.startTime) / 1000);
        boolean z = false;
        setState(0);
        AudioRecord audioRecord2 = this.audioRecord;
        if (audioRecord2 != null) {
            audioRecord2.stop();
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
        // Over 40 seconds the temp data is discarded and nothing is written.
        if (this.recordTimeSeconds > 40) {
            Toast.makeText(context, "Can't record voice message now", Toast.LENGTH_LONG).show();
            new File(getTempFilePath()).delete();
        } else {
            String tempFilePath = getTempFilePath();
            File file = this.outputFile;
            // byte rate: 44100 Hz * 1 channel * 2 bytes
            long j = 88200;
            byte[] bArr = new byte[this.bufferSize];
            try (FileInputStream fileInputStream = new FileInputStream(tempFilePath);
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                long size = fileInputStream.getChannel().size();
                long j2 = 36 + size;

                StringBuilder sb = new StringBuilder();
                sb.append("File size: ");
                sb.append(j2);
                AppLogger.log.error(sb.toString());
                // Caps the file at 4,000,000 bytes. A 40-second clip is 40 * 88200 + 36 =
                // 3,528,036 bytes, just under this cap.
                if (j2 <= 4000000) {
                    writeWavHeader(fileOutputStream, size, j2, 44100L, 1, j);
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                    }
                    fileInputStream.close();
                    fileOutputStream.close();
                    z = true;
                } else {
                    Toast.makeText(context, "Can't record voice message now", Toast.LENGTH_LONG).show();
                    z = false;
                }
            } catch (FileNotFoundException e) {
                AppLogger.log.debug("AudioRecordWav: ", e);
                z = false;
            } catch (IOException e2) {
                AppLogger.log.debug("AudioRecordWav: ", e2);
                z = false;
            }
        }
        reset();
        return z;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        stop();
        reportError(1);
        return true;
    }
}
