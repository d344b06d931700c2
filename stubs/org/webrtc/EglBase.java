// Stand-in for org.webrtc.EglBase of the project's WebRTC fork; nothing is drawn.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    Context getEglBaseContext();

    void release();

    static EglBase create() {
        Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }
}
