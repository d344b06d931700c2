/*
 * Main-looper Handler for PushRegistrar's delayed retry; each message it handles must carry the
 * token as a String in obj.
 */
package app.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.device.CommonUtils;

final public class RetryHandler extends Handler {

    public RetryHandler(Looper main) {
        super(main);
    }

    /** Hands the delayed token back to CommonUtils.registerWorkerThread. */
    @Override
    public void handleMessage(Message msg) {
        CommonUtils.registerWorkerThread(true, null, (String) msg.obj, "");
    }
}
