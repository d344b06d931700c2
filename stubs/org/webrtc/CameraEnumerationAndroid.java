// Stand-in for org.webrtc.CameraEnumerationAndroid of the project's WebRTC fork (its CaptureFormat).
package org.webrtc;

public class CameraEnumerationAndroid {

    public static class CaptureFormat {

        /** Frame rates in thousandths of a frame per second. */
        public static class FramerateRange {
            public final int min;
            public final int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }
    }
}
