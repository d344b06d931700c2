/*
 * Shows the message-threads list for archived chats. The base fragment activity hosts the fragment
 * built here, using the ALL filter, NORMAL pick mode and the boolean flag set to true, under the
 * archive title.
 */
package unique.packagename.features.archive;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import app.base.BaseFragmentActivity;
import app.events.ui.MsgThreadsFragment;

import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.model.MsgThreadsPickMode;

public class ArchivedEventsActivity extends BaseFragmentActivity {

    @Override
    public Fragment getFragment() {
        return MsgThreadsFragment.newInstance(MsgThreadsFilter.ALL, MsgThreadsPickMode.NORMAL, true);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.archive_chat_tittle);
    }
}
