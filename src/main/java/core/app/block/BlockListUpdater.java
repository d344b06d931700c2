package core.app.block;

import android.view.View;

import unique.packagename.block.BlockListActivity;

/**
 * Shows the freshly built blocked-contacts adapter, with the empty message when it has no rows.
 */
public class BlockListUpdater implements Runnable {

	public final BlockListActivity activity;

	public BlockListUpdater(BlockListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.setAdapter(activity.contactAdapter);
		activity.messageView.setVisibility(activity.contactAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
