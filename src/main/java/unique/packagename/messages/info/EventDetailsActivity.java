/*
 * Shows details for one message: it reads an EventData from the launching intent and hands it to a
 * MessageInfoHostFragment as that fragment's argument.
 */
package unique.packagename.messages.info;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import app.base.BaseFragmentActivity;
import app.messages.info.MessageInfoHostFragment;

import unique.packagename.events.data.EventData;

public class EventDetailsActivity extends BaseFragmentActivity {

    public static final int DEFAULT_INDEX = 0;
    public EventData eventData;

    public EventDetailsActivity() {
    }

    @Override
    public Fragment getFragment() {
        EventData event = this.eventData;
        Fragment fragment = new MessageInfoHostFragment();
        Bundle settings = new Bundle();
        // The argument key is "msg", while the intent extra read in onCreate is "message"; if that
        // extra is missing, null is stored here.
        settings.putParcelable("msg", event);
        fragment.setArguments(settings);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the superclass runs during creation already
        // sees it.
        this.eventData = (EventData) getIntent().getParcelableExtra("message");
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.messages_menu_info_label);
    }
}
