/*
 * Shows starred messages inside StarredMessagesFragment. onCreate copies the "all" and "number"
 * intent extras into fields before calling super.onCreate, so they are set if the base activity
 * builds its fragment during that call. getFragment passes both values, together with the
 * "chattype" extra, to the fragment as arguments.
 */
package unique.packagename.features.starredmessages;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import app.base.BaseFragmentActivity;
import app.messages.starred.StarredMessagesFragment;

import unique.packagename.widget.PolicyOptionsChatFragment;

public class StarredMessagesActivity extends BaseFragmentActivity
{
    public String number;
    public boolean allChats = false;

    @Override
    public Fragment getFragment()
    {
        String number = this.number;

        boolean allChats = this.allChats;

        // chattype is read from the intent extras on every call rather than kept in a field.
        PolicyOptionsChatFragment.ChatType chatType = (PolicyOptionsChatFragment.ChatType) getIntent().getExtras().get("chattype");

        Fragment fragment = new StarredMessagesFragment();
        Bundle args = new Bundle();
        args.putBoolean("all", allChats);
        args.putString("number", number);
        args.putSerializable("chattype", chatType);
        fragment.setArguments(args);

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState)
    {

        // allChats is false when the extra is absent, and number is null when its extra is absent.
        allChats = getIntent().getBooleanExtra("all", false);
        number = getIntent().getStringExtra("number");
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitleText()
    {
        return getString(R.string.contact_info_starred_messages);
    }

}
