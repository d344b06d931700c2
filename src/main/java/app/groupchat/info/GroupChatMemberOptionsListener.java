/*
 * Carries out the option picked in a group member's dialog by switching on the string resource id
 * the adapter returns for the tapped row. Calling, messaging and viewing a profile start new
 * activities. Cancel sends a conference join cancel request through a background HTTP task. Admin
 * changes and kicks are forwarded to the fragment's host listener.
 */
package app.groupchat.info;

import android.content.DialogInterface;
import android.content.Intent;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import app.contacts.ui.ContactsDao;
import app.contacts.invite.ContactIntentBuilder;
import app.groupchat.action.ConferenceJoinCancelAction;
import app.http.HttpRequestAsyncTask;
import app.device.CommonUtils;

import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.MessagesFragmentActivity;

public class GroupChatMemberOptionsListener implements DialogInterface.OnClickListener {

  public final GroupChatInfoFragment fragment;
  public final GroupChatInfoFragment.GroupChatMemberOptionsAdapter options;
  public final GroupChatMemberData member;

  public GroupChatMemberOptionsListener(GroupChatInfoFragment fragment,
      GroupChatInfoFragment.GroupChatMemberOptionsAdapter options,
      GroupChatMemberData member) {
    this.fragment = fragment;
    this.options = options;
    this.member = member;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the row position, so the adapter passed in must be the one the dialog shows.
    Integer stringId = (Integer) options.getItem(which);
    // Ids without a case fall through the switch and do nothing.
    switch (stringId) {
      case R.string.gc_call_cancel:
        new HttpRequestAsyncTask(fragment.getActivity()).execute(
            new ConferenceJoinCancelAction(fragment.groupThread, member));
        break;
      case R.string.gc_add_to_contacts: {
        // Only the display name is prefilled. The builder is stored on the fragment, whose
        // onActivityResult watches for request code 11 and registers a contacts-sync receiver.
        ContactIntentBuilder builder = new ContactIntentBuilder(null);
        builder.name = member.getDisplayName();
        builder.phone = null;
        fragment.startActivityForResult(builder.createInsertIntent(), 11);
        fragment.pendingResultHandler = builder;
        break;
      }
      case R.string.gc_view_profile: {
        ContactsDao repository = CommonUtils.contactLookup;
        // The contact is looked up by member id; the display name travels along for numbers that
        // are not saved contacts.
        Contact contact = repository.findContact(member.getMemberId(), false);
        Intent intent = new Intent(fragment.getActivity(), ContactInfoActivity.class);
        intent.putExtra("EXTRA_CONTACT_ID", contact.id);
        intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", member.getDisplayName());
        fragment.getActivity().startActivity(intent);
        break;
      }
      case R.string.gc_message: {
        SipUri uri = new SipUri(member.getMemberId(), null, member.getDisplayName(), null);
        Intent intent = MessagesFragmentActivity.createIntent(fragment.getActivity(), uri, null);
        fragment.getActivity().startActivity(intent);
        break;
      }
      case R.string.gc_call:
        // The call target is the SIP URI string built from the member id and display name.
        CallActivity.startCall(fragment.getActivity(),
            new SipUri(member.getMemberId(), "", member.getDisplayName(), "").getUri(), false);
        break;
      case R.string.gc_remove_admin:
        fragment.listener.onRemoveAdmin(member);
        break;
      case R.string.gc_make_admin:
        fragment.listener.onMakeAdmin(member);
        break;
      case R.string.gc_kick:
        fragment.listener.onKickMember(member);
        break;
    }
  }
}
