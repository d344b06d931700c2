/*
 * Lets a fragment supply its action bar title from a context.
 */
package app.base;

import android.content.Context;

public interface TitleProvider {
    public String getTitle(Context context);
}
