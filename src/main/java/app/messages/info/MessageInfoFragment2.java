/*
 * Shows per-member delivery and read receipts for one group-chat message. onCreateView inflates
 * the layout and reads the message's EventData from the "msg" argument. It loads that thread's
 * member map by number, then runs a GetMessageInfoAction through a MessageReadersCallback bound to
 * this fragment. showReceipts fills one row per MemberReceipt into a given wrapper and container
 * pair, looking up each receipt's login in members for the name and avatar. Both members and
 * rootView must therefore be set before showReceipts runs.
 */
package app.messages.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.groupchat.info.GroupChatThreadStore;
import app.groupchat.action.GetMessageInfoAction;
import app.threads.UnknownNumbers;
import app.util3.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.util.imageloader.AppImageLoader;

public class MessageInfoFragment2 extends Fragment {
    /**
     * Member records keyed by login; showReceipts looks up each receipt's "l" value here, and
     * every such login must be present.
     */
    public Map<String, GroupChatMemberData> members;
    /**
     * Kept after onCreateView returns so showReceipts can find its wrapper and row container by
     * id.
     */
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.message_info_gc_data, container, false);

        Bundle bundle = getArguments();

        // The arguments must hold an EventData under "msg": its number selects the thread, and
        // number plus confId identify the message whose receipts are requested.
        EventData eventData = bundle.getParcelable("msg");

        // Loaded before the request is started, so the member map is ready when receipts are
        // shown.
        members = GroupChatThreadStore.getInstance().loadThreadByNumber(getContext(), eventData.number).membersMap;

        GetMessageInfoAction messagesInfoAction = new GetMessageInfoAction(eventData.number, eventData.confId);
        new MessageReadersCallback(this, getContext()).execute(messagesInfoAction);
        return this.rootView;
    }


    /**
     * One member's receipt built from a JSON object. "l" is required, since getString throws
     * JSONException when it is absent, while "cf" and "rd" are optional and become null when
     * missing or empty.
     */
    public class MemberReceipt {
        public final String login;
        public final Date confirmed;
        public final Date read;

        public MemberReceipt(JSONObject jsonObject) throws ParseException, JSONException {
            this.login = jsonObject.getString("l");
            this.confirmed = parseDate(jsonObject.optString("cf"));
            this.read = parseDate(jsonObject.optString("rd"));
        }

        /**
         * Only the first "T" is replaced, so a value shaped like "yyyy-MM-ddTHH:mm:ss" becomes
         * "yyyy-MM-dd HH:mm:ss" before parsing; an empty or absent string gives null rather than a
         * parse error.
         */
        public final Date parseDate(String string) throws ParseException {
            return TextUtils.isEmpty(string) ? null : DateTimeUtils.parseAnyDate(string.replaceFirst("T", " "));
        }

        /**
         * Delivered and read are tested independently, each from whether its own timestamp was
         * present.
         */
        public boolean isDelivered() {
            return confirmed != null;
        }

        public boolean isRead() {
            return read != null;
        }


        @Override
        public String toString() {
            return "MemberInfo{" +
                    "login='" + login + '\'' +
                    ", confirmed=" + confirmed +
                    ", read=" + read +
                    '}';
        }
    }


    /**
     * The wrapper is hidden when receipts is empty, and the rows are cleared on every call, so a
     * repeat call replaces the rows instead of adding to them.
     */
    public final void showReceipts(List<MemberReceipt> receipts, final int viewWrapperId, final int viewsLayoutId) {
        final View viewWrapper = rootView.findViewById(viewWrapperId);
        viewWrapper.setVisibility(receipts.isEmpty() ? View.GONE : View.VISIBLE);

        LinearLayout rowsLayout = (LinearLayout) viewWrapper.findViewById(viewsLayoutId);
        rowsLayout.removeAllViews();


        for (MemberReceipt memberInfo : receipts) {


            // Inflated without a parent; the row is added to rowsLayout only after all of its
            // fields are set.
            View itemView = getLayoutInflater(null).inflate(R.layout.message_info_gc_row, null);

            // With no confirmed date, the delivered date text keeps whatever the row layout gives
            // it.
            if (memberInfo.isDelivered()) {
                setDeliveredDate(itemView, memberInfo.confirmed);
            }

            // Unread rows hide both the read date and its label.
            if (memberInfo.isRead()) {

                setReadDate(itemView, memberInfo.read);

            } else {

                setReadVisible(itemView, false);
            }

            // SET DISPLAY NAME
            TextView displayNameView = (TextView) itemView.findViewById(R.id.message_info_gc_displayname);
            // The display name comes from the member record after its contact is resolved.
            GroupChatMemberData memberData = members.get(memberInfo.login);
            memberData.resolveContact();
            displayNameView.setText(memberData.getDisplayName());

            //AVATAR
            ImageView avatarView = (ImageView) itemView.findViewById(R.id.avatar_image);
            memberData = members.get(memberInfo.login);
            memberData.resolveContact();
            // A resolved contact supplies the avatar URL and name; otherwise no URL is passed and
            // the member's display name is used, so the loader always receives a name.
            if (memberData.contact != null) {
                AppImageLoader.getInstance().displayPhoto(memberData.contact.getAvatarUrl(),
                        avatarView,
                        memberData.contact.name,
                        0);
            } else {
                AppImageLoader.getInstance().displayPhoto(null,
                        avatarView,
                        memberData.getDisplayName(),
                        0);
            }

            //HIDE - UNHIDE
            if (memberInfo.isRead()) {
                setDeliveredVisible(itemView, false);

                View readLabel = itemView.findViewById(R.id.message_info_gc_read_label);
                readLabel.setVisibility(View.GONE);

                itemView.setOnClickListener(new ReadLabelToggleListener(this, itemView));

            } else if (memberInfo.isDelivered()) {

                View deliveredLabel = itemView.findViewById(R.id.message_info_gc_delivered_label);
                deliveredLabel.setVisibility(View.GONE);

                itemView.setOnClickListener(new DeliveredLabelToggleListener(this, itemView));

            }

            final TextView nameView = (TextView) itemView.findViewById(R.id.message_info_gc_name);

            GroupChatMemberData memberData1 = members.get(memberInfo.login);
            memberData1.resolveContact();
            Contact contact1 = memberData1.contact;

            // The name lookup runs only when no contact was resolved, and LabelTextCallback
            // receives nameView as the target for the result.
            if (contact1 == null) {
                UnknownNumbers numbers = new UnknownNumbers(getContext(), new LabelTextCallback(this, nameView));
                numbers.lookupName(memberData1.getDisplayName(), memberInfo.login);
            }


            rowsLayout.addView(itemView);
        }

    }

    /**
     * The delivered date and its label are always shown or hidden together.
     */
    public final void setDeliveredVisible(View itemView, boolean visible) {
        View tv = itemView.findViewById(R.id.message_info_gc_delivered_date);
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);

        View deliveredLabel = itemView.findViewById(R.id.message_info_gc_delivered_label);
        deliveredLabel.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * The read date and its label are always shown or hidden together.
     */
    public final void setReadVisible(View itemView, boolean visible) {
        View tv = itemView.findViewById(R.id.message_info_gc_read_date);
        tv.setVisibility(visible ? View.VISIBLE : View.GONE);


        View readLabel = itemView.findViewById(R.id.message_info_gc_read_label);
        readLabel.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    /**
     * A null row is skipped; otherwise the date is formatted with the fragment's context.
     */
    private void setReadDate(View itemView, Date readDate) {
        if (itemView != null) {
            TextView tv = (TextView) itemView.findViewById(R.id.message_info_gc_read_date);
            tv.setText(DateTimeUtils.formatDateAndTime(getContext(), readDate));
        }
    }

    private void setDeliveredDate(View itemView, Date deliveredDate) {
        if (itemView != null) {
            TextView tv = (TextView) itemView.findViewById(R.id.message_info_gc_delivered_date);
            tv.setText(DateTimeUtils.formatDateAndTime(getContext(), deliveredDate));
        }
    }

}
