/*
 * Turns a call's remote SDP into a parsed offer and hands a peer configuration to the call screen.
 * It fetches the SDP text by call id, rewrites a bare opus/48000 to opus/48000/2, and strips up to
 * two candidate lines that begin with a fixed prefix. It then parses the text as an OFFER, records
 * the origin version under the origin id, and posts CreatePeerConnectionTask2 on the UI thread.
 */
package app.sip.callcontrol;

import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.sip.ISipCall;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.call.ui.CreatePeerConnectionTask2;

import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

import unique.packagename.calling.CallActivity;
import unique.packagename.sip.ParkingSipCall;

public class RemoteOfferTask implements Runnable {
    public final SipRTCClient client;
    public final ISipCall call;
    public final boolean[] parkingFlag;

    public RemoteOfferTask(SipRTCClient client, ISipCall call, boolean[] parkingFlag) {
        this.client = client;
        this.call = call;
        this.parkingFlag = parkingFlag;
    }

    @Override
    public void run() {
        call.getId();
        String remoteSdpStr = SipRTCClient.onIncomingUiConnected(call.getId());
        // The second check leaves an SDP that already carries opus/48000/2 untouched, since
        // replace() would otherwise turn it into opus/48000/2/2.
        if (remoteSdpStr.contains("opus/48000") && !remoteSdpStr.contains("opus/48000/2"))
            remoteSdpStr = remoteSdpStr.replace("opus/48000", "opus/48000/2");
        // Each pass removes only the first matching candidate line, including its trailing CRLF.
        // The block runs twice, so at most two such lines are removed.
        Pattern pattern = Pattern.compile("a=candidate:H6441db1e(.*)\r\n");
        Matcher matcher = pattern.matcher(remoteSdpStr);

        String candidate = "";
        if (matcher.find()) candidate = matcher.group(0);

        remoteSdpStr = remoteSdpStr.replaceFirst(candidate, "");

        pattern = Pattern.compile("a=candidate:H6441db1e(.*)\r\n");
        matcher = pattern.matcher(remoteSdpStr);

        candidate = "";
        if (matcher.find()) candidate = matcher.group(0);

        remoteSdpStr = remoteSdpStr.replaceFirst(candidate, "");

        SessionDescriptionParser remoteSdp = SessionDescriptionParser.parseSdp(remoteSdpStr);
        remoteSdp.setType(SessionDescription.Type.OFFER);

        // The map is keyed by origin id, so a later SDP from the same origin overwrites the stored
        // version.
        client.originVersions.put(remoteSdp.getOriginId(), remoteSdp.getOriginVersion());

        // The one-element array is shared with the caller. It is set to true for a parking call
        // and never cleared here, so a true set earlier carries into the config.
        if (call instanceof ParkingSipCall) parkingFlag[0] = true;

        PeerConfig peerConfig = new PeerConfig(
                client.iceServers,
                parkingFlag[0],
                call.getType(),
                call.getId(),
                call.isOnHold(),
                remoteSdp,
                call.getUri().secure
        );

        CallEventListener listener = client.listener;
        ((CallActivity) listener).runOnUiThread(new CreatePeerConnectionTask2((CallActivity) listener, peerConfig));
    }
}
