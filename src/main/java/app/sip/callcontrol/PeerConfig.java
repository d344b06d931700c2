/*
 * Immutable bundle of what a peer connection is built from: ICE servers, parking flag, call type
 * and id, a video flag, the parsed remote offer and the URI's secure flag. The remote-offer task
 * fills it in and passes it to the call screen.
 */
package app.sip.callcontrol;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescriptionParser;

public class PeerConfig {
	public final List<PeerConnection.IceServer> iceServers;
	public final boolean parking;
	public final int type;
	public final int callId;
	public final boolean video;
	public final SessionDescriptionParser sdpParser;
	public final boolean secure;
	
	public PeerConfig(List<PeerConnection.IceServer> list, boolean parking, int type, int callId, boolean video, SessionDescriptionParser sdpParser, boolean secure) {
		super();
		this.iceServers = list;
		this.parking = parking;
		this.type = type;
		this.callId = callId;
		this.video = video;
		this.sdpParser = sdpParser;
		this.secure = secure;
	}
}
