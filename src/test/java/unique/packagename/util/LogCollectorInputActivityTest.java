package unique.packagename.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.cloudphone.xwebphone.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** I2: the log collector asks for an e-mail and a description, and remembers the e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorInputActivityTest {

  @Test
  public void bothFieldsAreNeededAndTheAddressIsRemembered() {
    LogCollectorInputActivity activity = Robolectric.buildActivity(LogCollectorInputActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.email)).setText("me@example.com");
    activity.findViewById(R.id.send_btn).performClick();
    assertFalse(activity.isFinishing());
    assertEquals(activity.getString(R.string.log_input_error_msg), ShadowToast.getTextOfLatestToast());

    ((EditText) activity.findViewById(R.id.description)).setText("calls drop after a minute");
    activity.findViewById(R.id.send_btn).performClick();
    assertTrue(activity.isFinishing());

    LogCollectorInputActivity again = Robolectric.buildActivity(LogCollectorInputActivity.class).setup().get();
    assertEquals("me@example.com", ((EditText) again.findViewById(R.id.email)).getText().toString());
  }
}
