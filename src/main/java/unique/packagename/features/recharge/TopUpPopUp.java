/*
 * A popup variant of the top-up web screen. It overrides TopUpActivity hooks to use a popup
 * layout, to bind a progress bar and to drive that bar from page-load progress. onCreate keeps the
 * soft keyboard hidden, makes the close button finish the activity and picks a title from the
 * "key_show" extra. The back key first steps back through web history. onDestroy asks the app's
 * balance handler, when there is one, to refresh.
 */
package unique.packagename.features.recharge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.core2.AppServices;
import app.balance.BalanceManager;
import app.recharge.FinishOnClickListener;
import app.logging.AppLogger;

import unique.packagename.features.balance.IBalanceHandler;

public class TopUpPopUp extends TopUpActivity
{
    public ProgressBar progressBar;

    @Override
    public void setContentLayout()
    {
        setContentView(R.layout.webview_popup);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ImageView closeBtn = (ImageView) findViewById(R.id.message_notification_close_btn);
        closeBtn.setOnClickListener(new FinishOnClickListener(this));

        TextView title = (TextView) findViewById(R.id.dialog_title);
        title.setText(R.string.recharge_title);
        // The value is -1 when the extra is absent, which falls to the default title. For example,
        // 4 gives the rates title, while 3 or -1 give the fixed default text.
        int v = getIntent().getIntExtra("key_show", -1);
        switch(v)
        {
            case 0:
                title.setText(R.string.recharge_entry_text);
                break;
            case 1:
                title.setText(R.string.account_plans);
                break;
            case 2:
                title.setText(R.string.recharge_voucher);
                break;
            case 4:
                title.setText(R.string.account_rates);
                break;
            case 8:
                title.setText(R.string.account_your_balance);
                break;
            default:
                title.setText("PhoneApp");
                break;
        }

    }



    public void onDestroy()
    {
        super.onDestroy();

        {
            // When no balance handler is registered, the refresh is skipped.
            IBalanceHandler balance = ((AppServices) AppServices.getInstance()).balanceHandler;
            if (balance != null)
                ((BalanceManager) balance).onAction(this, IBalanceHandler.OnAction.REFRESH, new String[0]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        AppLogger.log.debug("can go back?");

        // While the page has history, the back key is consumed to navigate within the WebView.
        // Only when there is no history does the default handling close the popup.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            AppLogger.log.info("go back");
            webView.goBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
    }

    @Override
    public void onProgressChanged(WebView view, int progress, TopUpActivity.ProgressChromeClient mWebChromeClient) {
        // Progress below 100 shows the bar again if it was hidden. Progress 30 makes it visible
        // and sets it to 30, while progress 100 sets it to 100 and then hides it.
        if(progress < 100 && progressBar.getVisibility() == ProgressBar.GONE){
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        progressBar.setProgress(progress);
        if(progress == 100) {
            progressBar.setVisibility(ProgressBar.GONE);
        }

    }
}
