/*
 * Shows the Twitter tweet-compose page in a WebView with JavaScript enabled. The text comes from
 * the "EXTRA_MESSAGE" extra, or from the sender's invite text when that extra is missing or empty.
 */
package unique.packagename.features.lordalor;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cloudphone.xwebphone.R;

import app.base.ThemedActivity;
import app.lordalor.actions.LordaLorSender;

public class Tweet extends ThemedActivity
{

    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        WebView webView = (WebView) findViewById(R.id.web_view_screen);
        String twittermsg = getIntent().getStringExtra("EXTRA_MESSAGE");
        
        webView.getSettings().setJavaScriptEnabled(true);
        String text = TextUtils.isEmpty(twittermsg) ? LordaLorSender.getInviteText(this) : twittermsg;
        // Uri.encode escapes spaces, '&' and '#', so the whole message stays inside the text query
        // parameter.
        webView.loadUrl("https://twitter.com/intent/tweet?text="+Uri.encode(text));
    }

}
