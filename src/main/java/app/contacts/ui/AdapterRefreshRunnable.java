/*
 * Tells the fragment's numbersAdapter that its data changed, so the number list redraws whenever
 * this runnable is run.
 */
package app.contacts.ui;

public class AdapterRefreshRunnable implements Runnable
{
	public final ContactInfoFragment	fragment;

	public AdapterRefreshRunnable(ContactInfoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		NumberListAdapter adapter = fragment.numbersAdapter;
		adapter.notifyDataSetChanged();
	}
}
