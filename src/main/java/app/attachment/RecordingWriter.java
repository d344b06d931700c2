/*
 * Background loop for VoiceRecorder: while the recorder's state is 1, it reads PCM chunks of
 * bufferSize bytes from the recorder's AudioRecord and appends them to the temp file at
 * getTempFilePath. VoiceRecorder.start sets state 1 before starting this thread. VoiceRecorder's
 * stop methods set state 0 and then join it, so the file is closed before it is converted to WAV.
 */
package app.attachment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordingWriter implements Runnable {
    public final VoiceRecorder recorder;

    public RecordingWriter(VoiceRecorder voiceRecorder) {
        this.recorder = voiceRecorder;
    }

    @Override
    public void run() {
        VoiceRecorder voiceRecorder = this.recorder;
        byte[] buffer = new byte[voiceRecorder.bufferSize];
        FileOutputStream fileOutputStream = null;
        try {
            // If the temp file cannot be opened, the thread ends at once and nothing is captured.
            fileOutputStream = new FileOutputStream(this.recorder.getTempFilePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Copy raw PCM data to the temp file while recording
        while (this.recorder.state == 1) {
            int read = this.recorder.audioRecord.read(buffer, 0, voiceRecorder.bufferSize);
            try {
                // Zero or negative results, which are AudioRecord error codes, are skipped rather
                // than written.
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
