/*
 * Third step of the top-up flow. It shows the number together with the chosen item's end-user and
 * product amounts. Confirm starts the purchase through ConfirmClickListener, and Back returns to
 * amount selection.
 */
package app.topup.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.http.IHttpAction;

public class TopUpSummaryFragment extends TopUpBaseFragment
{
	@Override
	public String getTitle(Context context)
	{
		return null;
	}

	@Override
	public IHttpAction getHttpAction()
	{
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.confirm_details_summary, container, false);

		// Expects phoneNumber and selected to have been set by the earlier steps.
		MobileTopUpActivity activity = (MobileTopUpActivity) getActivity();

		String contact = activity.phoneNumber;
		AmountItem item = activity.selected;

		((TextView) view.findViewById(R.id.summary_number)).setText(contact);
		((TextView) view.findViewById(R.id.summary_src_amount)).setText(item.formatEndUserAmount());
		((TextView) view.findViewById(R.id.summary_dest_amount)).setText(item.formatProductAmount());
		// The listener keeps this fragment as well as the activity, because ConfirmRunnable later
		// reads the fragment's Context and Activity.
		view.findViewById(R.id.confirm).setOnClickListener(new ConfirmClickListener(this, activity));

		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back builds a new AmountSelectFragment, which rebuilds its list from
				// activity.items with no row checked.
				activity.showFragment(new AmountSelectFragment());
			}
		});

		return view;
	}
}
