/*
 * A bar that shows account and registration state text plus a presence icon. The constructor
 * inflates its layout into itself, and onFinishInflate then looks up the three child views; the
 * setters rely on that lookup having run. setStatusIcon maps a registration state to an icon.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.profile.ProfileManager;

public class StatusBar extends LinearLayout {

    public TextView accountStateView;
    public TextView registerStateView;
    public ImageView statusIconView;

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inf = LayoutInflater.from(context);
        inf.inflate(R.layout.dialer_status_bar, this);
    }

    @Override
    public void onFinishInflate() {
        // The lookups happen here rather than in the constructor; the setters dereference these
        // fields without null checks.
        registerStateView = (TextView) findViewById(R.id.status_register);
        accountStateView = (TextView) findViewById(R.id.status_account);
        statusIconView = (ImageView) findViewById(R.id.status_vippie_presence_icon);
    }

    public void setAccountStateText(String text) {
        accountStateView.setText(text);
    }

    public void setAccountStateText(int text) {
        accountStateView.setText(text);
    }

    public void setRegisterStateText(int text) {
        registerStateView.setText(text);
    }

    public void setRegisterStateText(String text) {
        registerStateView.setText(text);
    }

    /**
     * The argument is a string resource id used as a state code, not a drawable id. Registered
     * shows the current profile's presence icon, while not registered and trying to register both
     * show the offline icon.
     */
    public void setStatusIcon(int iconResourceId) {

        statusIconView.setVisibility(VISIBLE);
        switch (iconResourceId) {
            case R.string.account_registered:
                statusIconView
                        .setImageResource(ProfileManager.getPresenceIcon(ProfileManager
                                .getCurrentProfile().getPresenceStatus()));
                break;
            case R.string.account_not_registered:
                statusIconView.setImageResource(R.drawable.presence_offline);
                break;

            case R.string.account_trying_register:
                statusIconView.setImageResource(R.drawable.presence_offline);
                break;

            default:
                // Unknown states hide the icon. A later known state makes it visible again.
                statusIconView.setVisibility(INVISIBLE);
        }

    }
}
