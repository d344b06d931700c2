/*
 * Stores "m" as the profile's SEX entry, commits it, refreshes the sex view and closes the chooser
 * popup.
 */
package app.profile;

import android.view.View;

import unique.packagename.features.profile.DetailsActivity;
import unique.packagename.features.profile.MyProfileEntry;

// Click listener for male option in sex chooser
public class MaleSexClickListener implements View.OnClickListener {
    public final DetailsActivity activity;

    public MaleSexClickListener(DetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The editor must be a SharedProfileEditor. commit runs before updateSexView, so the view
        // is refreshed only after the value is saved.
        SharedProfileEditor profileEditor = (SharedProfileEditor) activity.getProfileEditor();
        profileEditor.editor.putString(MyProfileEntry.SEX.name(), "m");
        profileEditor.editor.commit();
        activity.updateSexView();
        activity.popupWindow.dismiss();
    }
}
