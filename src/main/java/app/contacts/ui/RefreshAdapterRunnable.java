/*
 * Posted from onRate on the fragment's Handler, so the number adapter redraws its rows with the
 * newly received rates.
 */
package app.contacts.ui;

public class RefreshAdapterRunnable implements Runnable {
    public final FoundUserInfoFragment fragment;

    public RefreshAdapterRunnable(FoundUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.numberAdapter.notifyDataSetChanged();
    }
}
