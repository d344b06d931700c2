/*
 * A command handler says whether it matches a string, then handles it.
 */
package app.zalverix;

import android.content.Context;

public interface CommandHandler {

    boolean matches(String command);

    void handleCommand(Context context, String fromUsername, String command);
}
