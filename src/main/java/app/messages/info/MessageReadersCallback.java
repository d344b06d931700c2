/*
 * Turns a group chat message's receipt reply into two lists on MessageInfoFragment2: members who
 * read the message, and members to whom it was delivered but who have not read it. Each element of
 * the JSON array becomes one MemberReceipt. Each list is passed to showReceipts together with the
 * card and row container ids it belongs in.
 */
package app.messages.info;

import android.content.Context;
import android.util.Log;

import com.cloudphone.xwebphone.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.http.HttpRequestAsyncTask;

import unique.packagename.http.HttpActionResponse;

public class MessageReadersCallback extends HttpRequestAsyncTask {
    public final MessageInfoFragment2 fragment;

    public MessageReadersCallback(MessageInfoFragment2 fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onResult(HttpActionResponse response) {
        // Ignored unless the request succeeded and the fragment is still attached.
        if (response.getStatus() == HttpActionResponse.Status.OK && this.fragment.isAdded()) {
            try {
                // The response data must be a JSONArray; a null array gives an empty list.
                List<MessageInfoFragment2.MemberReceipt> receipts = toReceipts((JSONArray) response.getData());
                // Nothing is shown while the fragment's members collection is empty, even if
                // receipts arrived.
                if (!this.fragment.members.isEmpty()) {
                    ArrayList<MessageInfoFragment2.MemberReceipt> readList = new ArrayList<>();
                    Iterator<MessageInfoFragment2.MemberReceipt> it = receipts.iterator();
                    while (it.hasNext()) {
                        MessageInfoFragment2.MemberReceipt receipt = it.next();
                        // Every receipt marked as read goes into the read-by list.
                        if (receipt.isRead()) {
                            readList.add(receipt);
                        }
                    }
                    this.fragment.showReceipts(readList, R.id.messages_readby_cardview, R.id.messages_gc_readby_rows);
                    ArrayList<MessageInfoFragment2.MemberReceipt> deliveredList = new ArrayList<>();
                    Iterator<MessageInfoFragment2.MemberReceipt> it2 = receipts.iterator();
                    while (it2.hasNext()) {
                        MessageInfoFragment2.MemberReceipt receipt2 = it2.next();
                        // Read receipts are excluded here, so a receipt lands in at most one list;
                        // one that is both delivered and read appears only under read-by.
                        if (receipt2.isDelivered() && !receipt2.isRead()) {
                            deliveredList.add(receipt2);
                        }
                    }
                    this.fragment.showReceipts(deliveredList, R.id.messages_deliveredto_cardview, R.id.messages_gc_deliveredto_rows);
                }
            } catch (JSONException | ParseException e) {
                // One malformed element aborts parsing before showReceipts is called, so neither
                // list is shown.
                Log.e("GcEventDetailsDataFragm", "Parse groupchat message info failed", e);
            }
        }
    }

    List<MessageInfoFragment2.MemberReceipt> toReceipts(JSONArray jsonArray) throws JSONException, ParseException {
        List<MessageInfoFragment2.MemberReceipt> receipts = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // MemberReceipt is an inner class of the fragment, so it is created through the
                // fragment instance; its constructor parses one array element and may throw
                // ParseException.
                receipts.add(this.fragment.new MemberReceipt(jsonArray.getJSONObject(i)));
            }
        }
        return receipts;
    }
}
