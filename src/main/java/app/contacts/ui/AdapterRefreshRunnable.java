package app.contacts.ui;

/**
 * Refreshes the fragment's list; run it on the UI thread, as adapter notifications require.
 */
public class AdapterRefreshRunnable implements Runnable
{
	public final NumberListFragment	fragment;

	public AdapterRefreshRunnable(NumberListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		NumberListFragment.NumberAdapter adapter = fragment.adapter;
		adapter.notifyDataSetChanged();
	}
}
