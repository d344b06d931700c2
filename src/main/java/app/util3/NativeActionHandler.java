/*
 * Contract for a named action performed for a phone number in an Activity.
 */
package app.util3;

import android.app.Activity;

public interface NativeActionHandler {
    String getName();

    void execute(Activity context, String phoneNumber);
}
