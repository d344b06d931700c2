/*
 * Empties titleEdit; any TextWatcher attached to that field sees this change exactly as it would
 * see typed input.
 */
package app.core.features.geolocation;

import android.view.View;

import unique.packagename.features.geolocation.EditMarkerTitleFragment;

/**
 * Clears the marker title being edited.
 */
public class DeleteTitleClickListener implements View.OnClickListener {

	public final EditMarkerTitleFragment fragment;

	public DeleteTitleClickListener(EditMarkerTitleFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.titleEdit.setText("");
	}
}
