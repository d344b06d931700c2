/*
 * Builds an XML typing-state body carrying the group's chatId and sends it once to each member of
 * activity.thread. ExtraContentFragment hands it to the session manager's execute when input focus
 * changes.
 */
package app.events.ui;

import com.jalvatra.sip.SipUri;

import sip.service.SipServiceManager;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.GroupChatActivity;

public class TypingStateSender implements Runnable {

    public final GroupChatActivity activity;
    public final boolean typing;

    public TypingStateSender(GroupChatActivity activity, boolean typing) {
        this.activity = activity;
        this.typing = typing;
    }

    @Override
    public void run() {
        String info;
        // Only the typing_state element differs: start when typing is true, stop otherwise.
        if (typing) {
            info = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>start</typing_state>" +
                    "<group_id>%s</group_id></info>", activity.chatId);
        } else {
            info = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><info><typing_state>stop</typing_state>" +
                    "<group_id>%s</group_id></info>", activity.chatId);
        }

        for (GroupChatMemberData member: activity.thread.getMembers()) {
            // Each member gets a separate placeCall with content type info/typing+xml, addressed
            // by a SipUri built from the member id alone.
            SipServiceManager.placeCall(info, new SipUri(member.getMemberId(), null, null, null), "info/typing+xml", null);
        }
    }

}
