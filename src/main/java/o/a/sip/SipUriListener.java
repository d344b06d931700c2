/*
 * Callback interface with one method that receives a SipUri together with a session string.
 */
package o.a.sip;

import com.jalvatra.sip.SipUri;

public interface SipUriListener
{
    void onUri(SipUri uri, String session);
}
