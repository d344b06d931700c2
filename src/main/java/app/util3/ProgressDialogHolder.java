/*
 * Shared state for a progress dialog that hides itself: ShowProgressTask shows it,
 * ProgressRefresher schedules a what-0 message one second out, and this handler turns that message
 * into a HideProgressTask.
 */
package app.util3;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

public class ProgressDialogHolder {
    public AppCompatActivity activity;
    public ProgressDialog progressDialog;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                synchronized (ProgressDialogHolder.this) {
                    handler.post(new HideProgressTask(ProgressDialogHolder.this));
                }
            }
        }
    };

    public ProgressDialogHolder(AppCompatActivity activity) {
        this.activity = activity;
    }

}
