/*
 * Preference category that colours its title text with a fixed colour resource each time its row
 * view is bound. The other overrides and constructors only forward to the framework
 * PreferenceCategory.
 */
package unique.packagename.settings.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

public class CustomNotificationPreferenceCategory extends PreferenceCategory {

    public CustomNotificationPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        return super.getView(convertView, parent);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Looks up the framework's standard title id, so the bound layout must contain a TextView
        // with android.R.id.title or setTextColor throws NullPointerException.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (!shouldDisableDependents()) {
            titleView.setTextColor(view.getResources().getColor(R.color.vippie_violet));
        } else {
            titleView.setTextColor(view.getResources().getColor(R.color.vippie_violet));
        }
    }

    public CustomNotificationPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNotificationPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
