/*
 * Copies the caption field's full text into the attachment on the current pager page on every
 * edit. Typing therefore always updates whichever attachment is showing.
 */
package app.attachment;

import android.text.Editable;
import android.text.TextWatcher;

import unique.packagename.features.attachment.MultiAttachmentsActivity;

public class CaptionTextWatcher implements TextWatcher {

    public final MultiAttachmentsActivity activity;

    public CaptionTextWatcher(MultiAttachmentsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips the write while the pager has no page views yet, so no attachment is indexed
        // before the pager is populated.
        if (activity.viewPager.getChildCount() > 0) {
            int currentAttachmentPosition = activity.viewPager.getCurrentItem();
            activity.attachments.get(currentAttachmentPosition).caption = activity.captionView.getText().toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
