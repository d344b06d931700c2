/*
 * Tapping calls performShare with id 4, which shows the confirmation dialog that opens the Tweet
 * activity with the invite text.
 */
package app.lordalor.actions;

import android.view.View;

import unique.packagename.features.lordalor.LordaLorActivity;

public class TwitterShareClickListener implements View.OnClickListener
{

    public final LordaLorActivity activity;

    public TwitterShareClickListener(LordaLorActivity lordaLorActivity)
    {
        activity = lordaLorActivity;

    }

    @Override
    public void onClick(View v)
    {
        activity.friendInviter.performShare(activity,
                                            4, null);
    }

}
