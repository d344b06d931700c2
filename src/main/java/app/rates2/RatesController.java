/*
 * Shared state for a rates fetch: the context for error toasts, the host that receives updates,
 * and a handler for posting. The handler binds to the looper of the thread that builds the
 * controller.
 */
package app.rates2;

import android.content.Context;
import android.os.Handler;

public class RatesController {
    public Context context;
    public RatesHost listener;

    public Handler handler = new Handler() {};

    public RatesController(Context context) {
        this.context = context;
    }
}
