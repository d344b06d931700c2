// Stand-in for AsyncFacebookRunner of the old Facebook SDK (3.x): the runner for a Facebook
// session's requests; the app makes none through it.
package com.facebook.android;

public class AsyncFacebookRunner {
    public final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }
}
