/*
 * Shows the invitation from its launch intent, with the caller's name taken from
 * EXTRA_CALL_DISPLAYNAME. Both buttons pass that same intent to ConferenceIncomingCallHandler,
 * which reads the notification and conference ids from it.
 */
package unique.packagename.calling;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cloudphone.xwebphone.R;

/**
 * Shows a pushed conference invitation with its caller; Join opens the group call.
 */
public class IncomingConferenceActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the name view and both buttons looked up below, or findViewById
        // returns null and the calls on it throw.
        setContentView(R.layout.notification_conference_call);
        ((TextView) findViewById(R.id.textViewContactName)).setText(getIntent().getStringExtra("EXTRA_CALL_DISPLAYNAME"));
        findViewById(R.id.conferenceButtonJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getIntent() is this screen's launch intent, so it must carry the same extras the
                // notification's intent would.
                ConferenceIncomingCallHandler.join(IncomingConferenceActivity.this, getIntent());
                // finish closes the screen once the call has been started, so the invitation does
                // not stay in the back stack.
                finish();
            }
        });
        findViewById(R.id.conferenceButtonIgnore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring only cancels the notification; nothing is sent for the declined call.
                ConferenceIncomingCallHandler.cancelNotification(IncomingConferenceActivity.this, getIntent());
                finish();
            }
        });
    }
}
