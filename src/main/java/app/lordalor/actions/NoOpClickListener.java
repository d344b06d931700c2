/*
 * Click listener that ignores taps. Its constructor accepts the activity but keeps nothing.
 */
package app.lordalor.actions;

import android.view.View;

import unique.packagename.features.lordalor.LordaLorActivity;

public class NoOpClickListener implements View.OnClickListener
{
    public NoOpClickListener(LordaLorActivity lordaLorActivity) {}

    @Override
    public void onClick(View v)
    {
    }

}
