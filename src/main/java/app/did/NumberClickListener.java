/*
 * Click handler for a row's edit icon that carries the number bound to that row.
 */
package app.did;

import android.view.View;

public class NumberClickListener implements View.OnClickListener {
    public final DidNumberAdapter adapter;
    public final DidNumber number;

    public NumberClickListener(DidNumberAdapter adapter, DidNumber number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        // Forwards to the adapter's current listener when clicked, not the listener present at
        // creation.
        this.adapter.listener.onNumberClicked(this.number);
    }
}
