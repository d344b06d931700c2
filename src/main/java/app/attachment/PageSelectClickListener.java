/*
 * Jumps the attachment pager to the tapped thumbnail's position, reaching the pager through the
 * adapter's ActivityHolder host.
 */
package app.attachment;

import android.view.View;

public class PageSelectClickListener implements View.OnClickListener {

    public final AttachmentThumbAdapter owner;
    public final int position;

    public PageSelectClickListener(AttachmentThumbAdapter owner, int position) {

        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((ActivityHolder) owner.host).activity.viewPager.setCurrentItem(position);
    }
}
