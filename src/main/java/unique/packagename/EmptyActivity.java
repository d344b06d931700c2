/*
 * Activity with no behaviour of its own beyond the themed base class.
 */
package unique.packagename;

import app.base.ThemedActivity;

public class EmptyActivity extends ThemedActivity {
}
