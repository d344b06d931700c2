package app.rates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Looks up the call and message rate of a number and hands it to the listeners on the main
 * thread. The number asked for comes back as RateInfo.prefix, so a listener can match the answer
 * to its question.
 */
public abstract class RateService {

    public interface RateListener {
        void onRate(RateInfo rateInfo, String number);
    }

    public static class RateInfo {
        /** The number exactly as it was asked for. */
        public String prefix = "";
        /** Call rate per minute, "" when unknown. */
        public String rate = "";
        public String smsRate = "";
        /** Country or network the number belongs to. */
        public String destination = "";
    }

    public final List<RateListener> listeners = new CopyOnWriteArrayList<RateListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(RateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RateListener listener) {
        listeners.remove(listener);
    }

    public abstract void checkRate(Context context, String userName, String password, String number);

    protected void deliver(final RateInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RateListener listener : listeners) {
                    listener.onRate(info, info.prefix);
                }
            }
        });
    }
}
