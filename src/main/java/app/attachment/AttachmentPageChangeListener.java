/*
 * Keeps the attachment editor in step with the pager's current page. When a page is selected it
 * refreshes the options menu and shows the crop bar only for an image page. It then loads that
 * attachment's caption into the caption field.
 */
package app.attachment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.facebook.share.R;
import com.isseiaoki.simplecropview.CropImageView;

import app.util.StringHelpers;
import unique.packagename.features.attachment.MultiAttachmentsActivity;

public class AttachmentPageChangeListener implements ViewPager.OnPageChangeListener {

    public final MultiAttachmentsActivity activity;

    public AttachmentPageChangeListener(MultiAttachmentsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.invalidateOptionsMenu();
        // The crop bar is shown only when the page view carrying the matching "PagerAdapterItem"
        // tag is found. If it is not found, the bar's visibility is left unchanged.
        if (activity.attachments.get(activity.viewPager.getCurrentItem()).mediaType == 2) {
            View vN = activity.viewPager.findViewWithTag(StringHelpers.newStringBuilder("PagerAdapterItem").append(activity.viewPager.getCurrentItem()).toString());
            if (vN != null) {
                final CropImageView imgDisplay = (CropImageView) vN.findViewById(R.id.image);
                activity.cropBar.setVisibility(View.VISIBLE);
            }
        } else activity.cropBar.setVisibility(View.GONE);

        // Puts the caption saved for the newly selected attachment into the caption field.
        activity.captionView.setText(activity.attachments.get(position).caption);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
