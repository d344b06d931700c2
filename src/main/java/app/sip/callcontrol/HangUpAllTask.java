/*
 * Hangs up the holder's calls in two passes over its call map. The first pass ends each call that
 * is not yet disconnected directly on the call object. The second pass hangs up, through the
 * holder, each call whose URI user does not start with "950msg", passing that call's media type
 * and the client's context. A call can therefore be acted on by both passes.
 */
package app.sip.callcontrol;

import android.content.Context;

import com.jalvatra.calling.AbstractSipCall;
import com.jalvatra.calling.SipCallHolder;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;

import java.util.Iterator;

public class HangUpAllTask implements Runnable {
    public final SipRTCClient client;

    public HangUpAllTask(SipRTCClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // First pass hangs up every call that is not disconnected.
        Iterator<ISipCall> iterator = client.callHolder.calls.values().iterator();
        while (iterator.hasNext()) {
            ISipCall iSipCall = iterator.next();
            if (!iSipCall.isDisconnected()) {
                ((AbstractSipCall) iSipCall).end();
            }
        }

        SipCallHolder holder = client.callHolder;
        Context context = client.context;
        Iterator callIterator = holder.calls.values().iterator();

        while(callIterator.hasNext()) {
            ISipCall iSipCall = (ISipCall)callIterator.next();
            if (!iSipCall.getUri().getUser().startsWith("950msg")) {
                holder.hangUp(iSipCall, holder.getMediaType(iSipCall), context);
            }
        }
    }
}
