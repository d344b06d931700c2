/*
 * Second step of the top-up flow. It shows the looked-up number and the activity's list of amounts
 * as a single-choice list. On confirm it stores the checked item in the activity and moves to the
 * summary step. Nothing happens on confirm while no row is checked.
 */
package app.topup.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.http.IHttpAction;

public class AmountSelectFragment extends TopUpBaseFragment
{
	public ListView amountList;
	public Button confirmButton;
	public TextView numberText;

	@Override
	public String getTitle(Context context)
	{
		return null;
	}

	@Override
	public IHttpAction getHttpAction()
	{
		// This step sends no request of its own.
		return null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.select_amount, container, false);

		ImageView flag = ((ImageView) view.findViewById(R.id.sel_amnt_flag));
		this.numberText = ((TextView) view.findViewById(R.id.sel_amnt_number));

		// The activity's phoneNumber was set from the lookup reply before this fragment was shown,
		// so it is the number the server confirmed, not the raw field text.
		this.numberText.setText(((MobileTopUpActivity) getActivity()).phoneNumber);

		this.amountList = ((ListView) view.findViewById(R.id.sel_amnt_list));
		// Single choice, so getCheckedItemPosition reports the pick.
		this.amountList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		AmountsAdapter adapter = new AmountsAdapter(getActivity());
		// The adapter shares the activity's list, so list positions match the indexes that the
		// confirm handler uses on activity.items.
		adapter.items = ((MobileTopUpActivity) getActivity()).items;
		this.amountList.setAdapter(adapter);

		this.confirmButton = ((Button) view.findViewById(R.id.sel_amnt_confirm));
		this.confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobileTopUpActivity activity = (MobileTopUpActivity) AmountSelectFragment.this.getActivity();

				int pos = AmountSelectFragment.this.amountList.getCheckedItemPosition();
				// A value of -1 means no row is checked. For example, tapping confirm before
				// picking an amount does nothing.
				if (pos != -1)
				{
					activity.selected = activity.items.get(pos);
					activity.showFragment(new TopUpSummaryFragment());
				}
			}
		});
		return view;
	}
}
