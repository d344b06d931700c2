/*
 * Shows preference screens with a toolbar inserted above the list. onPostCreate adds one to the
 * activity's own layout, and its back icon finishes the activity. Each nested preference screen,
 * opened as a dialog, gets its own toolbar whose back icon dismisses that dialog through
 * DismissDialogListener. The shared lifecycle handler is registered in onCreate and unregistered
 * in onDestroy, and activityFinisher is dispatched from onPause only when the activity is
 * finishing.
 */
package app.base;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.dialog2.DialogCallbacks;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

public class SettingsActivity2 extends PreferenceActivity implements DialogCallbacks{
	public final FinishRequestHandler lifecycle = new FinishRequestHandler();
	public EventDispatcher activityFinisher = new EventDispatcher();
	
 	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        lifecycle.register(this);
	}
	
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		// A nested PreferenceScreen shows its children in a Dialog, so the toolbar has to be added
		// to that dialog's layout and not to the activity's. A missing dialog or list view
		// surfaces as a NullPointerException, which is logged instead of crashing the click.
		try {
			if (preference instanceof android.preference.PreferenceScreen) {
				android.preference.PreferenceScreen screen;
				screen = (android.preference.PreferenceScreen) preference;
				Dialog dialog = screen.getDialog();
				
				// The parent of the dialog's list view is taken to be a LinearLayout, so adding a
				// child at index 0 stacks the toolbar above the list.
				LinearLayout root = (LinearLayout)dialog.findViewById(android.R.id.list).getParent();
				LayoutInflater inflater = LayoutInflater.from(this);
				Toolbar bar = (Toolbar) inflater.inflate(R.layout.settings_toolbar, root, false);

                root.addView(bar, 0); // insert at top
				bar.setTitle(screen.getTitle());
                styleToolbar(bar);
				
				bar.setNavigationOnClickListener(new DismissDialogListener(this, dialog));

			} 
		} catch (NullPointerException e) {
			AppLogger.log.error("SettingsActivity the problem of creation Action bar", e);
		}
		// Returns false whatever the superclass returned.
		return false;
	}


	public String getToolbarTitle(){
        throw new NullPointerException();
    }
    /**
     * SRC_ATOP keeps the arrow's shape and replaces only its color, so the icon is drawn white to
     * match the white title text.
     */
    public final void styleToolbar(Toolbar toolbar){
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getToolbarTitle());
    }
	
		
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

        // Three parents up from the list view is the LinearLayout that the toolbar is inserted
        // into.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list)
                .getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(
                R.layout.settings_toolbar, root, false);

        root.addView(bar, 0); // insert at top

        styleToolbar(bar);
		
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }
	
	@Override
	public void onDestroy(){
        // Unregistering before super.onDestroy mirrors the registration that follows
        // super.onCreate.
        lifecycle.unregister();
		super.onDestroy();
	}

    @Override
    public void onPause(){
        super.onPause();
        // Only a pause that is part of finishing dispatches, so an ordinary trip to the background
        // does not fire activityFinisher.
        if (isFinishing()) {
            activityFinisher.dispatch(this);
        }
    }

}
