/*
 * Opens the dialer activity when the calls log's dial button is clicked, first playing the
 * fragment's shared fade animation on that button. The fragment must be attached so that
 * getActivity is non-null.
 */
package app.calllog;

import android.content.Intent;
import android.view.View;

import unique.packagename.dialer.DialerFragmentActivity;

/**
 * Opens the dialpad activity when the dial button is clicked.
 */
public class DialButtonListener implements View.OnClickListener {
    public final CallsLogFragment fragment;

    public DialButtonListener(CallsLogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(fragment.fadeAnimation);
        Intent intent = new Intent(fragment.getActivity(), DialerFragmentActivity.class);
        fragment.startActivity(intent);
    }
}
