/*
 * Dialog click listener that does nothing; it keeps no state, so the single INSTANCE can be
 * shared.
 */
package app.more;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {

    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
