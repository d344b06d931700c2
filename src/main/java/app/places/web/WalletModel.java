package app.places.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wallet broadcasts the app receives: each one waits in pending until the handler
 * (message 1) moves it to entries on the main thread. Message 0 drops whatever is still queued;
 * the application sends it on exit before clearing both lists.
 */
public class WalletModel extends BroadcastReceiver {

    public final List<Intent> entries = new ArrayList<Intent>();
    public final List<Intent> pending = new ArrayList<Intent>();

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                removeMessages(1);
            } else if (msg.what == 1) {
                synchronized (pending) {
                    entries.addAll(pending);
                    pending.clear();
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (pending) {
            pending.add(intent);
        }
        handler.sendEmptyMessage(1);
    }
}
