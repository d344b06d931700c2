/*
 * Handles the click that cancels cropping. It finds the current page by its "PagerAdapterItem"
 * tag, turns cropping off on its image view and hides the crop bar.
 */
package app.attachment;

import android.view.View;

import com.facebook.share.R;
import com.isseiaoki.simplecropview.CropImageView;

import app.util.StringHelpers;
import unique.packagename.features.attachment.MultiAttachmentsActivity;

public class CropDisableClickListener implements View.OnClickListener {

    public final MultiAttachmentsActivity activity;

    public CropDisableClickListener(MultiAttachmentsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // If the current page's view is not found, nothing changes and the crop bar stays as it
        // is.
        View vN = activity.viewPager.findViewWithTag(StringHelpers.newStringBuilder("PagerAdapterItem").append(activity.viewPager.getCurrentItem()).toString());
        if (vN != null) {
            final CropImageView imgDisplay = (CropImageView) vN.findViewById(R.id.image);
            imgDisplay.setCropEnabled(false);
            activity.cropBar.setVisibility(View.GONE);

        }
    }
}
