// Stand-in for org.webrtc.DataChannel of the project's WebRTC fork; with no peer no message arrives.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public static class Init {
        public boolean ordered;
        public int maxRetransmitTimeMs;
        public int maxRetransmits;
        public String protocol;
        public boolean negotiated;
        public int id;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    /**
     * Drops the observer; the real channel calls it on state changes and messages.
     */
    public void registerObserver(Observer observer) {
    }

    public void dispose() {
    }
}
