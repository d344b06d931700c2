/*
 * Loads a BlockListActivity's blocked numbers and hands the result straight to its
 * showBlockedContacts. A JSONException from either step is only logged, so the caller gets no
 * signal of failure.
 */
package app.block.list;

import android.util.Log;

import org.json.JSONException;

import unique.packagename.block.BlockListActivity;

public class BlockListLoader implements Runnable {

	public final BlockListActivity activity;

	public BlockListLoader(BlockListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			BlockListActivity activity = this.activity;
			BlockListActivity.showBlockedContacts(activity, BlockListActivity.loadBlockedNumbers(activity));
		} catch (JSONException e) {
			Log.e("BlockedListActivity", "problem parsing blocked list response", e);
		}
	}

}
