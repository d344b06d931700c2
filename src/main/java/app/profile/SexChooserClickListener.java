/*
 * Shows a full-screen popup for choosing sex, marks the stored choice and attaches the male and
 * female click listeners. Those listeners save the value and dismiss the popup through
 * activity.popupWindow.
 */
package app.profile;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.profile.DetailsActivity;

// Click listener for sex chooser
public class SexChooserClickListener implements View.OnClickListener {
    public final DetailsActivity activity;

    public SexChooserClickListener(DetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();

        LayoutInflater layoutInflater
                = (LayoutInflater) activity.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.sex_choose, null);
        // The popup is stored on the activity so the option listeners can dismiss it after saving.
        activity.popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        activity.popupWindow.setTouchable(true);
        activity.popupWindow.setOutsideTouchable(true);
        activity.popupWindow.setFocusable(true);
        // A background drawable is set along with outside touchable so that taps outside the
        // content can close the popup. Older Android versions ignore outside touches without one.
        activity.popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView male = (ImageView) popupView.findViewById(R.id.profile_sex_m_radio);
        ImageView female = (ImageView) popupView.findViewById(R.id.profile_sex_w_radio);

        String sex = activity.myProfile.getSex();
        // Only "f" and "m" mark an option; any other value leaves both images as inflated.
        if (sex.equals("f")) {
            female.setImageResource(R.drawable.radiobutton_normal_checked);
        } else if (sex.equals("m")) {
            male.setImageResource(R.drawable.radiobutton_normal_checked);
        }
        LinearLayout linearLayoutF = popupView.findViewById(R.id.profile_sex_w);
        LinearLayout linearLayoutM = popupView.findViewById(R.id.profile_sex_m);

        // The listeners are attached to the whole option rows, not only to the images.
        linearLayoutF.setOnClickListener(new FemaleSexClickListener(activity));
        linearLayoutM.setOnClickListener(new MaleSexClickListener(activity));

        // Centred on the window that holds the clicked view.
        activity.popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
