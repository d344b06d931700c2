package app.voicemail.greeting;

import android.app.ProgressDialog;

import java.io.File;

import unique.packagename.voicemail.greeting.GreetingManager;

/**
 * Uploads the recorded greeting off the UI thread; the manager reports how it went.
 */
public class SynchronizeGreetingThread extends Thread {
    public final GreetingManager manager;
    public final File file;
    public final ProgressDialog progressDialog;

    public SynchronizeGreetingThread(GreetingManager manager, File file, ProgressDialog progressDialog) {
        this.manager = manager;
        this.file = file;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        manager.new UploadTask(file.getPath(), "audio/wav", progressDialog).runUpload();
    }
}
