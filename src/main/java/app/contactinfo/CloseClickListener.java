/*
 * Finishes the hosting activity on click; SurfaceCallback attaches it to the fragment's surface
 * view, so tapping the picture closes the screen.
 */
package app.contactinfo;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    public final AudioPlayerFragment fragment;

    public CloseClickListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
