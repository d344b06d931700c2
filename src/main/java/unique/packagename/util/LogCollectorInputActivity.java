/*
 * Collects a sender email and a description in a titleless form and remembers the email for next
 * time. On create it picks the soft-keyboard mode, loads the layout and fills the email field from
 * the "settings_key_log_sender_email" setting. The send button checks both fields and shows an
 * error toast if either fails. Otherwise it closes the activity and writes the email back to the
 * settings store, saving only when the write succeeds.
 */
package unique.packagename.util;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import app.util.StringHelpers;
import app.logging.AppLogger;

import app.base.ThemedActivity;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class LogCollectorInputActivity extends ThemedActivity {
   /**
    * Blank final, assigned exactly once in the static initializer below.
    */
   public static final int DEFAULT_CODE;

   static {
      DEFAULT_CODE = 0;
   }

   @Override
   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Only low-density screens also pan the window so the focused field stays visible above the
      // keyboard; every screen starts with the keyboard hidden.
      if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      } else {
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      }
      // Must come before setContentView, because Android rejects window feature requests once
      // content has been added.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.log_input_dialog);
      final EditText emailET = (EditText) findViewById(R.id.email);
      SettingsStore.Setting entry = SettingsManagerImpl.getInstance().settingsStore.settings.get("settings_key_log_sender_email");
      String logSenderEmail;
      // With no stored entry, the email field starts empty.
      if (entry != null) {
         logSenderEmail = entry.value;
      } else {
         logSenderEmail = "";
      }
      AppLogger.log.verbose(StringHelpers.concatTwoStrings("Saved sender: ", logSenderEmail));
      emailET.setText(logSenderEmail);
      final EditText descET = (EditText) findViewById(R.id.description);
      Button button = (Button) findViewById(R.id.send_btn);
      button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(final View v) {
            String email = emailET.getText().toString();
            String description = descET.getText().toString();
            // If either field fails the check, the form stays open and keeps its text so the user
            // can correct it.
            if (MyFirebaseMessagingService.MessagingUtils.isBlank(email) || MyFirebaseMessagingService.MessagingUtils.isBlank(description)) {
               Toast.makeText(LogCollectorInputActivity.this, R.string.log_input_error_msg, Toast.LENGTH_LONG).show();
            } else {
               // finish only schedules the close, so the settings update below still runs in this
               // click.
               LogCollectorInputActivity.this.finish();
               SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
               // The store is saved only when setString reports success; on failure the error is
               // logged and the previously saved email is kept.
               if (settings.settingsStore.setString("settings_key_log_sender_email", email)) {
                  settings.settingsStore.saveSettings();
                  AppLogger.log.verbose(String.format("LogSenderEmail changed to: %s", email));
               } else {
                  AppLogger.log.error("Couldn't save LogSenderEmail value in settings");
               }
            }
         }
      });
   }
}
