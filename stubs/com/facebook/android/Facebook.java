// Stand-in for Facebook of the old Facebook SDK (3.x, whose classes the served 7.x SDK no longer
// has): holds the app id and the stored access token and its expiry.
package com.facebook.android;

public class Facebook {
    public final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long expires) {
        accessExpires = expires;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }
}
