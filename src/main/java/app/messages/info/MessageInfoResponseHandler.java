/*
 * Completes a MessageInfoFragment request by writing the returned delivered and read times into
 * that fragment's stored views.
 */
package app.messages.info;

import android.content.Context;

import app.account2.SettingsManagerImpl;
import app.http.HttpRequestAsyncTask;
import app.util3.DateTimeUtils;

import unique.packagename.http.HttpActionResponse;

public class MessageInfoResponseHandler extends HttpRequestAsyncTask {
    public final MessageInfoFragment fragment;

    public MessageInfoResponseHandler(MessageInfoFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onResult(HttpActionResponse response) {
        // Failed results, and fragments that are no longer attached, are ignored, so the views
        // keep whatever they showed before.
        if (response.getStatus() == HttpActionResponse.Status.OK && this.fragment.isAdded()) {
            MessageInfoFragment.MessageInfoResponse info = (MessageInfoFragment.MessageInfoResponse) response.getData();
            boolean deliveredDateExists = info.confirmedDate != null;
            if (deliveredDateExists) {
                // A missing confirmed time leaves the delivered view as it was.
                this.fragment.deliveredView.setText(DateTimeUtils.formatDateAndTime(this.fragment.getContext(), info.confirmedDate));
            }
            boolean exists = info.readDate != null;
            // The read time is shown only when read receipts are enabled in settings, even if the
            // server sent one.
            if (exists && SettingsManagerImpl.getInstance().isReadReceiptsEnabled()) {
                this.fragment.readView.setText(DateTimeUtils.formatDateAndTime(this.fragment.getContext(), info.readDate));
            }
        }
    }
}
