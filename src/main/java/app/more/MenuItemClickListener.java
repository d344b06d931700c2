/*
 * Row click listener for one MoreFragment menu entry: when the entry supplies no fragment, it
 * launches the entry with the fragment's host activity; otherwise the click does nothing.
 */
package app.more;

import android.view.View;

import unique.packagename.menu.IMenuFragment;

public class MenuItemClickListener implements View.OnClickListener {
    public final MoreFragment fragment;
    public final IMenuFragment item;

    public MenuItemClickListener(MoreFragment fragment, IMenuFragment item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (this.item.getFragment() == null) {
            this.item.launch(fragment.getActivity());
        }

    }
}
