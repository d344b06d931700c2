/*
 * Relays SIP INFO payloads from service broadcasts to the registered SipUriListener objects and
 * schedules delivery-result messages for outgoing messages. MessagesReceiver is static, so it
 * reaches the listeners through the messagesManager of the SipManager singleton. sendMessage
 * records a typing state for the target and posts a delayed message to the caller's handler.
 */
package unique.packagename.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import o.a.sip.SipUriListener;

import com.jalvatra.sip.SipUri;

import app.logging.AppLogger;
import app.sip.registration.SipComponent;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;


public class SipMessagesManager extends SipComponent {

    public final CopyOnWriteArraySet<SipUriListener> listeners = new CopyOnWriteArraySet<SipUriListener>();
    // message body -> target address, or target user -> "-1"
    public HashMap<String, String> typingStates = new HashMap<String, String>();

    /**
     * Passes the XML part of received SIP INFO messages to the listeners.
     */
    public static class MessagesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.cloudphone.xwebphone.SIP_INFO_MSG".equals(action)) {

                String body = intent.getStringExtra("EXTRA_SIP_INFO_BODY");
                SipUri uri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
                try {
                    // Keeps the span from "<?xml" through the first "</info>" after it; for
                    // example "ab<?xml v?><info/></info>zz" becomes "<?xml v?><info/></info>".
                    // When cid is -1 the search starts at 0, but the cid check still rejects the
                    // body.
                    int cid = body.indexOf("<?xml");
                    int ceid = body.indexOf("</info>", cid);
                    if (cid >= 0 && ceid >= 0) {
                        body = body.substring(cid, ceid + "</info>".length());
                    } else {
                        body = "";
                    }
                } catch (Exception e) {
               	 	// A null body throws in the block above and ends up here as an empty body.
               	 	AppLogger.log.error("SipMessagesManager: error parsing sipinfo: " + body, e);
               	 	body = "";
                }

          
                // Empty bodies are dropped, so listeners receive only extracted XML.
                if (!"".equals(body)) {
                    
                	
                    SipMessagesManager manager = ((SipManager) SipManager.getInstance()).messagesManager;
                    for (SipUriListener listener : manager.listeners) {
                        listener.onUri(uri, body);
                    }
                }
            }
        }
    }

    /**
     * Records the message target and schedules the delivery result message.
     */
    public void sendMessage(SipUri to, String body, Handler deliveryResultHandler) {
        // The value "-1" is stored under the target user, while any other body becomes a key
        // mapped to the target address, so a repeated body overwrites the earlier address.
        if (body.equals("-1")) {
            typingStates.put(to.getUser(), "-1");
        } else {
            typingStates.put(body, to.address);
        }
        
        Message msg = new Message();
        msg.what = 10;
        msg.obj = to;
        // body must parse as an int, otherwise a NumberFormatException is thrown after
        // typingStates has already changed.
        msg.arg1 = Integer.parseInt(body);

        String phoneId = to.getUser();
        // The user must be numeric, and at most its first seven digits are used: "123456789" gives
        // 1234567, and only pending messages with that what code are removed before this what-10
        // message is queued for 13 s.
        String sphoneId = phoneId.length() > 7 ? phoneId.substring(0, 7) : phoneId;
        deliveryResultHandler.removeMessages(Integer.parseInt(sphoneId));
        deliveryResultHandler.sendMessageDelayed(msg, 13*1000);
    }
}
