package app.core.features.geolocation;

import android.text.Editable;
import android.text.TextWatcher;

import unique.packagename.features.geolocation.EditMarkerTitleFragment;

/**
 * Writes the edited text into the marker's title and shows it in the marker's info window.
 */
public class TitleTextWatcher implements TextWatcher {

	public final EditMarkerTitleFragment fragment;

	public TitleTextWatcher(EditMarkerTitleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (fragment.marker != null) {
			fragment.marker.setTitle(s.toString());
			fragment.marker.showInfoWindow();
		}
	}
}
