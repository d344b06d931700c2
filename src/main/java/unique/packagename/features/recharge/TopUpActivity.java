package unique.packagename.features.recharge;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cloudphone.xwebphone.R;

import app.account2.SettingsManagerImpl;
import app.base.BaseActivity;

/**
 * Web top-up: shows the provider's top-up page (the "settings_key_balance_url" setting) in a web
 * view. The page and the provider decide what is paid; the app only refreshes the balance after.
 */
public abstract class TopUpActivity extends BaseActivity
{
    public WebView webView;

    /** Sets the layout, which must hold R.id.web_view_screen. */
    public abstract void setContentLayout();

    /** Looks up the subclass's own views, before the page starts loading. */
    public abstract void bindViews();

    public abstract void onProgressChanged(WebView view, int progress, ProgressChromeClient mWebChromeClient);

    @Override
    public String getTitleText()
    {
        return getString(R.string.recharge_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout();
        webView = (WebView) findViewById(R.id.web_view_screen);
        bindViews();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // Null until the provider's page is configured; then the view stays empty.
        String url = SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_balance_url").value;
        if (url != null)
            webView.loadUrl(url);
    }

    /**
     * Hands the page's load progress to onProgressChanged.
     */
    public class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            TopUpActivity.this.onProgressChanged(view, progress, this);
        }
    }
}
