/*
 * Lets the user edit a map marker's title in a text field with a clear button. onCreateView
 * inflates the layout and passes this fragment to the clear-button listener and the text watcher.
 * setMarker copies the marker's title into the field, so it needs the view to exist already.
 * Showing the fragment focuses the field and raises the soft keyboard; hiding it dismisses the
 * keyboard.
 */
package unique.packagename.features.geolocation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;
import com.google.android.gms.maps.model.Marker;

import app.core.features.geolocation.DeleteTitleClickListener;
import app.core.features.geolocation.TitleTextWatcher;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

/**
 * Fragment for editing the title of a map marker
 */
public class EditMarkerTitleFragment extends Fragment {

	/**
	 * Edit text field that holds the marker title
	 */
	public EditText titleEdit;

	/**
	 * Button that clears the marker title
	 */
	public ImageButton deleteButton;

	/**
	 * Marker whose title is being edited; it is set through setMarker and may be null.
	 */
	public Marker marker;
	
	public Fragment fragment;
	
	public void setMarker (Marker m) {
		marker = m;
		// A null marker leaves the field holding whatever text it already had.
		if (marker != null) {
			// A missing or empty title becomes "". Clearing the field and then appending replaces
			// any title left over from an earlier marker.
			String title = MyFirebaseMessagingService.MessagingUtils.isEmptyString(marker.getTitle())?"":marker.getTitle();
			titleEdit.setText("");
			titleEdit.append(title);
		}
	}

	public void showKeyboard() {
		// The field is focused first so the forced keyboard opens on it.
		titleEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set again each time the view is created.
		fragment = this;
		
		View rootView = inflater.inflate(R.layout.map_edittitle_fragment, container, false);
		
		titleEdit = (EditText)rootView.findViewById(R.id.map_edittitle_edit);
        deleteButton = (ImageButton)rootView.findViewById(R.id.map_edittitle_delete);
        // Both listener objects get this fragment rather than the views alone.
        deleteButton.setOnClickListener(new DeleteTitleClickListener(this));
        titleEdit.addTextChangedListener(new TitleTextWatcher(this));

        return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showKeyboard();
		} else {
		    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    // The field's window token is used to dismiss the keyboard, so titleEdit must have
		    // been created by onCreateView.
		    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
		}
	}
}
