package app.events.ui;

import android.view.View;

import com.cloudphone.xwebphone.R;

public class ForwardTypeClickListener implements View.OnClickListener {

    public final MsgThreadsFragment fragment;

    public ForwardTypeClickListener(MsgThreadsFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        // Each new-message button passes its own code to startNewConversation (pay 2, free 1, group chat
        // 0). Clicks on other views do nothing.
        switch (view.getId()) {
            case R.id.messages_new_pay_msg:
                MsgThreadsFragment.startNewConversation(fragment, 2);
                break;
            case R.id.messages_new_free_msg:
                MsgThreadsFragment.startNewConversation(fragment, 1);
                break;
            case R.id.messages_new_gc_msg:
                MsgThreadsFragment.startNewConversation(fragment, 0);
                break;
        }
    }
}
