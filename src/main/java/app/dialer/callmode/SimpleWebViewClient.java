/*
 * WebView client that ignores its constructor argument and returns false, so the WebView loads
 * every URL itself.
 */
package app.dialer.callmode;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import unique.packagename.dialer.SimpleWebView;

public class SimpleWebViewClient extends WebViewClient {
    public SimpleWebViewClient(SimpleWebView simpleWebView) {
    }
    
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
