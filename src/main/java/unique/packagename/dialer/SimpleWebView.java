/*
 * Opens the URL given in EXTRA_URI in a WebView with JavaScript on and the smallest text size,
 * with zooming controlled by EXTRA_ZOOMING. EXTRA_REGISTERED_USER drives isPresenceEnabled. Both
 * flags default to true when the caller leaves them out.
 */
package unique.packagename.dialer;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cloudphone.xwebphone.R;

import app.base.BaseActivity;
import app.dialer.callmode.SimpleWebViewClient;

/**
 * The simple webview component that uses by dialer app to display web content inside the application screen.
 */
public class SimpleWebView extends BaseActivity {

    public static final int DEFAULT_MODE;

    static {
        // Assigned in a static block rather than inline; the value is 0.
        DEFAULT_MODE = 0;
    }

    public static final String EXTRA_URI = "extra_uri";
    public static final String EXTRA_REGISTERED_USER = "extra_scope_of_registered_user";
    public static final String EXTRA_ZOOMING = "extra_zooming";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        String url = getIntent().getStringExtra(EXTRA_URI);
        // Zoom stays on unless the caller passes false; the one flag drives both zoom support and
        // the built-in controls.
        boolean isZoomable = getIntent().getBooleanExtra(EXTRA_ZOOMING, true);

        WebView webViewScreen = findViewById(R.id.web_view_screen);
        webViewScreen.getSettings().setJavaScriptEnabled(true);
        webViewScreen.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        webViewScreen.getSettings().setSupportZoom(isZoomable);
        webViewScreen.getSettings().setBuiltInZoomControls(isZoomable);
        // Page loads and navigation inside the view go through SimpleWebViewClient, which is given
        // this activity.
        webViewScreen.setWebViewClient(new SimpleWebViewClient(this));
        webViewScreen.loadUrl(url);
    }

    @Override
    public boolean isPresenceEnabled() {
        return getIntent().getBooleanExtra(EXTRA_REGISTERED_USER, true);
    }

    @Override
    public String getTitleText() {
        return null;
    }
}
