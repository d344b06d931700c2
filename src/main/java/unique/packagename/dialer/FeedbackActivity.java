package unique.packagename.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cloudphone.xwebphone.R;

import app.dialer.callmode.FeedbackCancelClickListener;
import app.dialer.callmode.FeedbackSendClickListener;

/**
 * Asks for the e-mail address that answers to the user's feedback go to and saves it in the
 * profile; the screen closes with the dialog.
 */
public class FeedbackActivity extends AppCompatActivity {
    public Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        EditText emailInput = new EditText(this);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(this)
                .setTitle(R.string.feedback_email_title)
                .setView(emailInput)
                .setPositiveButton(R.string.ok, new FeedbackSendClickListener(this, emailInput))
                .setNegativeButton(android.R.string.cancel, new FeedbackCancelClickListener(this))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /** Called from the sending thread once the address is saved or has failed. */
    public void onEmailUpdated() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
