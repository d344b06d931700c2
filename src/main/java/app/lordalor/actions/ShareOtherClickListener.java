/*
 * Tapping calls performShare with id 3, the Facebook branch, which shares the generic invite text.
 */
package app.lordalor.actions;

import android.view.View;

import unique.packagename.features.lordalor.LordaLorActivity;

public class ShareOtherClickListener implements View.OnClickListener
{
    public final LordaLorActivity activity;

    public ShareOtherClickListener(LordaLorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.friendInviter.performShare(activity, 3, null);
    }

}
