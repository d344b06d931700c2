/*
 * Click handler that finishes the held BonusGetActivity whichever view it is attached to and
 * clicked.
 */
package app.balance.bonus;

import android.view.View;

import unique.packagename.features.balance.bonus.BonusGetActivity;

public class BonusCloseListener implements View.OnClickListener
{
    public final BonusGetActivity activity;

    public BonusCloseListener(BonusGetActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
