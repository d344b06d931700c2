package unique.packagename.codec;

/**
 * A media codec the call engine offers, by the encoding name its SDP uses.
 */
public class Codec {

    public enum TYPE {
        AUDIO(new String[]{"opus", "G722", "PCMU", "PCMA"}),
        VIDEO(new String[]{"VP8", "VP9", "H264"});

        public final String[] names;

        TYPE(String[] names) {
            this.names = names;
        }
    }
}
